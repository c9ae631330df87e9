/*
 * Marks a DTO field for CSV export with a header caption, an optional String.format pattern and a
 * column position. A blank caption or format falls back to the field name or plain text, and an
 * unset position sorts last. Runtime retention lets the strategy read it by reflection.
 */
package hu.briletix.winpa.service.export.mapping;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface ExportBindFormat {
    String caption() default "";
    String format() default "";
    int position() default Integer.MAX_VALUE;
}
