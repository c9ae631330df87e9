/*
 * Exports the search results of a model named in the request as a CSV temp file. It finds the DAO
 * bean as "dao<Model>Service", runs the search, maps each result to "<Model>ModelFlatDto" with
 * ModelMapper, optionally applies the per-model "<Model>ModelFlatDtoExportStrategy", and writes
 * the rows with OpenCSV. When a strategy is found, it both rewrites DTO fields and sets column
 * order and headers.
 */
package hu.briletix.winpa.service.export;

import com.opencsv.bean.StatefulBeanToCsv;
import com.opencsv.bean.StatefulBeanToCsvBuilder;
import com.opencsv.exceptions.CsvDataTypeMismatchException;
import com.opencsv.exceptions.CsvRequiredFieldEmptyException;

import hu.briletix.winpa.model.Model;
import hu.briletix.winpa.service.dao.CrudService;
import hu.briletix.winpa.service.export.mapping.BaseExportStrategy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.stream.Collectors;

import org.modelmapper.ModelMapper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

@Service
public class ExportService {

    @Autowired
    ApplicationContext applicationContext;

    @Autowired
    ModelMapper modelMapper;

    public File exportDao(ExportDaoReq request) throws
            CsvDataTypeMismatchException,
            CsvRequiredFieldEmptyException,
            ClassNotFoundException,
            IOException,
            NoSuchMethodException,
            InvocationTargetException,
            InstantiationException,
            IllegalAccessException {
        // For the model name "Franking" the bean looked up is "daoFrankingService"; an unknown
        // name makes Spring throw.
        CrudService daoService = (CrudService) applicationContext.getBean("dao" + request.getModel() + "Service");
        List<Model> models = daoService.search(request.getSearchRequest());

        //prepare exportStrategy for model
        BaseExportStrategy exportStrategy = null;
        // The strategy class is optional: if loading or constructing it fails, exportStrategy
        // stays null and OpenCSV's default mapping is used.
        try {
            Class exportStrategyClass = Class.forName("hu.briletix.winpa.service.export.mapping." + request.getModel() + "ModelFlatDtoExportStrategy");
            exportStrategy = (BaseExportStrategy) exportStrategyClass.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            //mute because we have default export strategy
            System.out.println(e.getMessage());
        }

        //transform model into dto
        Class dtoClass = Class.forName("hu.briletix.winpa.model." + request.getModel() + "ModelFlatDto");
        // The DTO class is required; a missing "<Model>ModelFlatDto" throws ClassNotFoundException
        // before any file is created.
        List<?> dtos = models.stream()
                .map((model) -> modelMapper.map(model, dtoClass))
                .collect(Collectors.toList());

        if (exportStrategy != null) {
            // Formats change the DTOs in place and must run before writing, so the written columns
            // hold the formatted text.
            dtos.forEach(exportStrategy::applyFormats);
        }

        // The caller receives the temp file and is responsible for it after return.
        File csvFile = File.createTempFile("csv-export-", ".csv");
        // The file is written in ISO-8859-2, and try-with-resources closes the writer even when
        // writing fails.
        try (OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(csvFile), Charset.forName("ISO-8859-2"))) {
            // Quote and escape characters are both '"', so a quote inside a value is written
            // doubled.
            StatefulBeanToCsvBuilder beanWriterBuilder =
                    new StatefulBeanToCsvBuilder(osw)
                            .withSeparator(';')
                            .withQuotechar('"')
                            .withEscapechar('"')
                            .withOrderedResults(true);
            // The strategy supplies the column order from annotation positions and the header
            // captions.
            if (exportStrategy != null) beanWriterBuilder = beanWriterBuilder.withMappingStrategy(exportStrategy);
            StatefulBeanToCsv beanWriter = beanWriterBuilder.build();
            beanWriter.write(dtos);
        }

        return csvFile;
    }

}
