/*
 * Motion kinds as distinct single-bit flags, so they can be combined with OR; BLINK | NOD gives
 * 0x5.
 */
package com.telriren.sdk.liveness.constants;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface STMotion {
    int BLINK = 0x1;
    int MOUTH = 0x1 << 1;
    int NOD = 0x1 << 2;
    int YAW = 0x1 << 3;
}
