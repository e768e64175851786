package com.syvitia.sdk.utils.modules.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a module that DynamicModule loads by name; value() says what the module is for.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ModuleTarget {
    /**
     * Runtime retention lets the annotation be read by reflection from the loaded class.
     */
    String value();
}
