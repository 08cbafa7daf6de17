/*
 * Inline helpers that run a block only when the stored status equals the connected constant, or
 * pass current network availability to a block.
 */
package com.belbeto.tools

import android.content.Context

inline fun QuickSimpleIO.isConnected(block : () ->Unit) {
    if (this.getInt("status") == ConstantContainer.CONNECTED_STATUS) {
        block()
    }
}

inline fun Context.netAvalibel(block : (Boolean) ->Unit){
    if ( Utils.isNetworkAvailable(this) ){
        block(true)
    }else{
        block(false)
    }
}
