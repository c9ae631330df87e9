/*
 * Maps a DTO to CSV columns by position, taking its columns from the DTO class's fields annotated
 * with ExportBindFormat. Columns are sorted by the annotation position and headed by its caption.
 * Fields whose names end in "$f" are filled by applyFormats from the field of the same name
 * without the suffix, using the annotation's format. The field lists are built once in the
 * constructor, and applyFormats must run on each bean before it is written.
 */
package hu.briletix.winpa.service.export.mapping;

import com.opencsv.bean.ColumnPositionMappingStrategy;
import com.opencsv.exceptions.CsvRequiredFieldEmptyException;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Comparator;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public abstract class BaseExportStrategy<T> extends ColumnPositionMappingStrategy<T> {

    /**
     * Declared fields only, so fields inherited from a superclass never become columns.
     */
    protected final List<Field> annotatedFields;

    /**
     * Annotated fields named "<source>$f"; these are the ones applyFormats writes.
     */
    protected final List<Field> fieldsShouldFormatByAnnotation;

    public BaseExportStrategy(Class<T> clazz) {
        this.setType(clazz);

        annotatedFields = Arrays.stream(clazz.getDeclaredFields())
                .filter(f -> f.getDeclaredAnnotationsByType(ExportBindFormat.class).length > 0)
                .toList();

        fieldsShouldFormatByAnnotation = annotatedFields.stream()
                .filter(f -> f.getName().endsWith("$f"))
                .toList();

        // Columns are sorted by position; fields without one get Integer.MAX_VALUE and sort last,
        // and ties keep the order getDeclaredFields returned.
        setColumnMapping(
                annotatedFields.stream()
                        .sorted(Comparator.comparingInt(
                                f -> f.getDeclaredAnnotation(ExportBindFormat.class).position()
                        ))
                        .map(Field::getName)
                        .toArray(String[]::new)
        );
    }

    @Override
    public String[] generateHeader(Object bean) throws CsvRequiredFieldEmptyException {
        // Each header is the field's caption, or the field name when the caption is blank.
        List<String> result = Arrays.stream(getColumnMapping())
                .map(column -> {
                    try {
                        String caption = bean.getClass()
                                .getDeclaredField(column)
                                .getDeclaredAnnotation(ExportBindFormat.class)
                                .caption();
                        return StringUtils.isNotBlank(caption) ? caption : column;
                    } catch (NoSuchFieldException e) {
                        // A column that is not a declared field of the bean's class is headed with
                        // its own name.
                        return column;
                    }
                })
                .toList();
        return result.toArray(new String[0]);
    }

    public void applyFormats(T dto) {
        // Each "$f" field receives a string built from its source field's current value.
        this.fieldsShouldFormatByAnnotation.forEach(destination -> {
            String format = destination.getDeclaredAnnotation(ExportBindFormat.class).format();
            try {
                // Needed because the DTO fields may be private.
                destination.setAccessible(true);
                // The regex drops a trailing "$f": "amount$f" reads from "amount".
                Field source = dto.getClass().getDeclaredField(destination.getName().replaceAll("^(.*?)\\$f$", "$1"));
                source.setAccessible(true);
                try {
                    if (StringUtils.isNotBlank(format)) {
                        // With format "%.2f" and a source value of 3.5, the field becomes "3.50".
                        destination.set(dto, String.format(format, source.get(dto)));
                    } else {
                        // With a blank format the value's toString is used, and null stays null.
                        destination.set(dto, Objects.toString(source.get(dto), null));
                    }
                } catch (IllegalFormatException e) {
                    //mute because we have fallback export format
                    destination.set(dto, Objects.toString(source.get(dto), null));
                }
            } catch (IllegalAccessException | NoSuchFieldException e) {
                //mute because we can't do anything for errors
            }
        });
    }
}
