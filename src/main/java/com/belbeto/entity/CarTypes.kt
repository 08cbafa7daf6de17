/*
 * Holds a paged response of car type codes: counters, a success flag and message, and a list of
 * entries with code name, code value, sort keys and a checked flag.
 */
package com.belbeto.entity

class CarTypes {
    var count: Int = 0
    var more: Int = 0
    var total: Int = 0
    var resp: String? = null
    var id: Any? = null
    var isSuccess: Boolean = false
    var data: Any? = null
    var msg: String? = null
    var list: List<ListBean>? = null

    class ListBean {
        var uuid: String? = null
        var typeUuid: String? = null
        var codeName: String? = null
        var isChecked: Boolean = false
        var codeValue: String? = null
        var msort: Int = 0
        var seqNo: Int = 0
        var i18nName: Any? = null
        var createTime: String? = null
    }
}
