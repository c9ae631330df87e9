/*
 * Builds CN23 customs declaration PDFs. Each requested franking id is loaded as a declaration DTO,
 * and the batch is checked for CN23 data. All DTOs are then marshalled into one DOM under a dtos
 * root and rendered by FopService through vamaru.xsl, with a lang parameter taken from
 * app.cn23.lang (default fr_hu). The PDF is returned as Base64 text.
 */
package hu.briletix.winpa.service.businesslogic.forms.vamarunyilatkozat;

import hu.briletix.winpa.Utils;
import hu.briletix.winpa.service.businesslogic.forms.fop.FopService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;

import org.apache.commons.io.FileUtils;
import org.apache.fop.apps.FOPException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

@Service
public class VamaruNyilatkozatFormService {

    @Autowired
    VamaruNyilatkozatService vamaruNyilatkozatService;
    @Autowired
    FopService fopService;
    @Autowired
    private Environment environment;

    @Value("${app.cn23.lang:fr_hu}")
    private String cn23Lang;

    /**
     * Divides by 1000 as a float, so "1500" gives "1.5" and "250" gives "0.25". A non-numeric
     * string throws NumberFormatException.
     */
    String grammToKg(String gramm) {
        float f = Float.parseFloat(gramm) / 1000.0f;
        return Float.toString(f);
    }

    public ByteArrayOutputStream createVamaruNyilatkozatPdf(List<VamaruNyilatkozatDto> dtoList, String lang) throws FOPException, JAXBException, IOException, TransformerException {
        return createVamaruNyilatkozatPdf_FOP(dtoList, lang);
    }

    public ByteArrayOutputStream createVamaruNyilatkozatPdf_FOP(List<VamaruNyilatkozatDto> dtoList, String lang) throws JAXBException, FOPException, IOException, TransformerException {
        // The whole list goes into one DOM, so the stylesheet renders every declaration into a
        // single PDF stream.
        DOMResult res = Utils.collectionToDom(dtoList, VamaruNyilatkozatDto.class, "dtos");
        HashMap<String, Object> params = new HashMap<>();
        params.put("lang", lang);
        return fopService.domToPdf("vamaru.xsl", params, new DOMSource(res.getNode()));

    }

    public String generateCn23Pdf(GenerateCn23PdfReq request) throws Exception {
        List<VamaruNyilatkozatDto> dtoList = new ArrayList<>();
        // Makes one lookup per id, in request order, and passes the request's legacy flag to each.
        for (Integer id : request.getIdList()) {
            dtoList.add(vamaruNyilatkozatService.getDto(new GetVamaruNyilatkozatDtoReq(id, request.getLegacyRequest())));
        }
        // Rejects the whole batch if any declaration's CN23 data has no franking id. An empty id
        // list passes, because allMatch is true on an empty stream.
        if (!dtoList.stream().allMatch(dto -> dto.getCn23Adatok().getIdFranking() != null)) {
            throw new Exception("Egy vagy több tételhez nem nyomtatható CN23-as nyomtatvány! Nincsenek az adatok megadva.");
        }
        ByteArrayOutputStream st = createVamaruNyilatkozatPdf(dtoList, cn23Lang);
        // in the dev profile a copy of the generated PDF is kept in the temp directory
        if (Arrays.asList(environment.getActiveProfiles()).contains("dev")) {
            FileUtils.writeByteArrayToFile(new File(System.getProperty("java.io.tmpdir") + File.separator + "cn23.pdf"), st.toByteArray());
        }

        // Encodes the PDF bytes as Base64 so they can travel inside a string response.
        return Base64.getEncoder().encodeToString(st.toByteArray());
    }
}
