/*
 * Runs XSLT transformations with a fresh TransformerFactory per call, writing either to a
 * caller-supplied Result or to a string. Both overloads attach a TransformerErrorListener that
 * marks the run failed on an error or fatal error. They also mark it failed on any thrown
 * exception. After the transform they throw one generic Exception if that flag is set, so callers
 * see a single failure type.
 */
package hu.briletix.winpa.utils;

import java.io.StringWriter;
import java.util.Map;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class XsltUtils {

    private static final Logger log = LoggerFactory.getLogger(XsltUtils.class);
    
    /**
     * Warnings are only logged; errors and fatal errors set the failed flag and are not rethrown
     * here, so the transform can continue and the flag is checked afterwards.
     */
    private static class TransformerErrorListener implements ErrorListener {

        private boolean failed = false;

        @Override
        public void warning(TransformerException ex) throws TransformerException {
            log.warn(ex.getMessage(), ex);
        }

        @Override
        public void error(TransformerException ex) throws TransformerException {
            failed = true;
            log.error(ex.getMessage(), ex);
        }

        @Override
        public void fatalError(TransformerException ex) throws TransformerException {
            failed = true;
            log.error(ex.getMessage(), ex);
        }

        public void setFailed(boolean failed) {
            this.failed = failed;
        }

        public boolean isFailed() {
            return failed;
        }
        
        
    }
    

    /**
     * The listener is attached only after newTransformer, so stylesheet compile problems arrive as
     * exceptions and are handled by the catch below; null params means no parameters are set.
     */
    public static void xslTransform(Source xml, Source xsl, Map<String, Object> params, Result res) throws Exception {
        
        TransformerErrorListener errorListener = new TransformerErrorListener();
        
        try {
            TransformerFactory factory = TransformerFactory.newInstance();
            Transformer transformer = factory.newTransformer(xsl);
            transformer.setErrorListener(errorListener);
            if (params != null) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    transformer.setParameter(entry.getKey(), entry.getValue());
                }
            }
            transformer.transform(xml, res);
            
        } catch (Exception ex) {
            errorListener.setFailed(true);
            log.error(ex.getMessage(), ex);
        }
        // Output may already be partly written to res when this throws.
        if (errorListener.isFailed()) {
            throw new Exception("XSL transzformációs hiba történt");
        }
    }
    
    /**
     * Same flow as the Result overload, but collects the output in a StringWriter and returns it
     * only when no failure was flagged.
     */
    public static String xslTransform(Source xml, Source xsl, Map<String, Object> params) throws Exception {
        StringWriter sw = new StringWriter();
        
        TransformerErrorListener errorListener = new TransformerErrorListener();
        
        try {
            TransformerFactory factory = TransformerFactory.newInstance();
            Transformer transformer = factory.newTransformer(xsl);
            transformer.setErrorListener(errorListener);
            if (params != null) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    transformer.setParameter(entry.getKey(), entry.getValue());
                }
            }
            Result res = new StreamResult(sw);
            transformer.transform(xml, res);
            
            
        } catch (Exception ex) {
            errorListener.setFailed(true);
            log.error(ex.getMessage(), ex);
        }
        if (errorListener.isFailed()) {
            throw new Exception("XSL transzformációs hiba történt");
        }
        
        return sw.toString();
    }
}
