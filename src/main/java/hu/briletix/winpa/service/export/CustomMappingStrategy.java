package hu.briletix.winpa.service.export;

import com.opencsv.bean.BeanField;
import com.opencsv.bean.ColumnPositionMappingStrategy;
import com.opencsv.bean.CsvBindByName;
import com.opencsv.exceptions.CsvRequiredFieldEmptyException;

import java.lang.reflect.Field;

import org.apache.commons.lang3.StringUtils;

/**
 * Column order from the beans' {@code @CsvBindByPosition} annotations, as in
 * {@link ColumnPositionMappingStrategy}, but with a header row: each column is captioned with the
 * {@code column} of the field's {@code @CsvBindByName} (the field name when that is missing or
 * empty). The plain position strategy writes no header at all.
 *
 * @param <T> the bean type written
 */
public class CustomMappingStrategy<T> extends ColumnPositionMappingStrategy<T> {

    /**
     * As with any opencsv mapping strategy, the bean type must be set before use.
     */
    public CustomMappingStrategy() {
        super();
    }

    /**
     * Builds the header in the same column order in which the rows are written.
     */
    @Override
    public String[] generateHeader(T bean) throws CsvRequiredFieldEmptyException {
        // The parent checks the bindings, fills the header index with one entry per position
        // (0 .. highest position) and sets up the write order of the columns, which findField
        // follows from then on. It returns an empty header, which would make the writer skip the
        // header line.
        super.generateHeader(bean);

        // The length covers every position up to the highest bound one, so an unbound gap gets an
        // empty caption.
        int columnCount = headerIndex.getHeaderIndexLength();
        String[] header = new String[columnCount];
        for (int i = 0; i < columnCount; i++) {
            header[i] = columnCaption(i);
        }
        return header;
    }

    /**
     * The caption of the n-th written column: the {@code @CsvBindByName} column name of the field
     * bound there, else the field name; empty for a position no field is bound to.
     */
    private String columnCaption(int column) {
        // Maps the written column index to its field, in the order the parent set up in
        // generateHeader.
        BeanField<T, Integer> beanField = findField(column);
        if (beanField == null || beanField.getField() == null) {
            return StringUtils.EMPTY;
        }

        Field field = beanField.getField();
        // Takes the annotation that belongs to the active profile, when a field carries several.
        CsvBindByName byName = selectAnnotationForProfile(
                field.getAnnotationsByType(CsvBindByName.class), CsvBindByName::profiles);
        if (byName != null && StringUtils.isNotEmpty(byName.column())) {
            return byName.column();
        }
        // The fallback keeps a caption for fields bound only by position.
        return field.getName();
    }
}
