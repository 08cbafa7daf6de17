/*
 * Stand-in for LeanCloud's com.avos.avoscloud.AVClassName (old LeanCloud Android SDK, not served
 * by any registry): only what this app uses (the class-name annotation on LogRemote).
 */
package com.avos.avoscloud;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Names the cloud class (table) that instances of an AVObject subclass are saved to. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AVClassName {
    String value();
}
