/*
 * Extracts the files embedded in a PDF into a directory, and verifies the first digital signature
 * of a PDF. extractAllFile reads the document-level embedded-files name tree and every page's
 * file-attachment annotations, and writes each one through getEmbeddedFile and extractFile.
 * checkSignature accepts only detached PKCS #7 signatures. It hashes the signed byte ranges,
 * parses the CMS structure with Bouncy Castle, and marks each signer ok only when the digests
 * match, isSignatureValid succeeds and isCertificateTrusted finds a path at the signing time. The
 * only shared state is the configured trusted-certificates path, which is read again on each trust
 * check.
 */
package hu.briletix.winpa.service.businesslogic.importer.pdf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Principal;
import java.security.Security;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertPathBuilderException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDEmbeddedFilesNameTreeNode;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDNameTreeNode;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationFileAttachment;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStoreBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.util.Store;
import org.bouncycastle.util.encoders.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * PDF pluszinfó kinyerés (fájl, aláírás, stb.)
 *
 */
@Component
public class PdfBoxComponent {

    private static final Logger log = LoggerFactory.getLogger(PdfBoxComponent.class);

    /**
     * The signer's messageDigest attribute is compared against this digest, so a signer that used
     * another digest algorithm never matches and is reported as false.
     */
    final String HASHALGTYPE = "SHA-256";
    /**
     * Used as a switch case label, so it must stay a constant expression.
     */
    final String SIGNATURETYPE = "adbe.pkcs7.detached";
    /**
     * Names the provider for certificate conversion and signer verification; checkSignature
     * registers BouncyCastleProvider before either is used.
     */
    final String BCPROVIDER = "BC";

    /**
     * With the empty default the path is blank, so isCertificateTrusted falls back to the roots
     * the Java runtime trusts; a set path must point to a file of one or more X.509 certificates.
     */
    @Value("${app.eki.signature.trusted-certificates:}")
    String trustedCertificatesPath;

    /**
     * Returns the first non-null stream, trying Unicode, DOS, Mac, Unix and then the general
     * entry; returns null when fileSpec is null or has none of them.
     */
    private PDEmbeddedFile getEmbeddedFile(PDComplexFileSpecification fileSpec) {
        PDEmbeddedFile embeddedFile = null;
        if (fileSpec != null) {
            // search for the different filenames
            embeddedFile = fileSpec.getEmbeddedFileUnicode();
            if (embeddedFile == null) {
                embeddedFile = fileSpec.getEmbeddedFileDos();
            }
            if (embeddedFile == null) {
                embeddedFile = fileSpec.getEmbeddedFileMac();
            }
            if (embeddedFile == null) {
                embeddedFile = fileSpec.getEmbeddedFileUnix();
            }
            if (embeddedFile == null) {
                embeddedFile = fileSpec.getEmbeddedFile();
            }
        }
        return embeddedFile;
    }

    /**
     * Writes each entry of one name-tree map, in the map's iteration order; the map key is ignored
     * and the name comes from the specification's getFile.
     */
    private List<File> extractFiles(File destDir, Map<String, PDComplexFileSpecification> names) throws IOException {

        List<File> extractedFiles = new ArrayList<>();

        for (Map.Entry<String, PDComplexFileSpecification> entry : names.entrySet()) {
            PDComplexFileSpecification fileSpec = entry.getValue();
            String filename = fileSpec.getFile();
            PDEmbeddedFile embeddedFile = getEmbeddedFile(fileSpec);
            extractedFiles.add(extractFile(destDir, filename, embeddedFile));
        }

        return extractedFiles;
    }

    private File extractFile(File destDir, String filename, PDEmbeddedFile embeddedFile) throws IOException {

        // keep only the last path element so the file stays inside destDir
        String safeFilename = filename == null ? null : new File(filename).getName();

        // For example, destDir /tmp/out and filename a/b/report.xml give /tmp/out/report.xml; a
        // null filename becomes the literal name null through string concatenation.
        String embeddedFilename = destDir + File.separator + safeFilename;

        File file = new File(embeddedFilename);

        log.debug("Writing " + embeddedFilename);

        // An existing file with the same name is overwritten, so two attachments with the same
        // last path element leave only the later one on disk.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(embeddedFile.toByteArray());
        }

        return file;
    }

    /**
     * Returns the written files with the document-level attachments first, followed by the page
     * attachments in page order.
     */
    public List<File> extractAllFile(final File pdfFile, final File destDir) throws InvalidPasswordException, IOException {

        List<File> extractedFiles = new ArrayList<>();

        // PDDocument.load throws InvalidPasswordException AND IOException!
        PDDocument document = PDDocument.load(pdfFile);

        // document-level attachments

        PDDocumentNameDictionary namesDictionary = new PDDocumentNameDictionary(document.getDocumentCatalog());

        // Null when the catalog has no embedded-files tree; in that case only page attachments are
        // collected.
        PDEmbeddedFilesNameTreeNode efTree = namesDictionary.getEmbeddedFiles();

        if (efTree != null) {
            Map<String, PDComplexFileSpecification> names = efTree.getNames();

            // A name-tree node holds either its own Names or Kids; here only the root and its
            // direct kids are read.
            if (names != null) {
                extractedFiles.addAll(extractFiles(destDir, names));
            } else {// the names are stored in the kid nodes

                List<PDNameTreeNode<PDComplexFileSpecification>> kids = efTree.getKids();

                for (PDNameTreeNode<PDComplexFileSpecification> node : kids) {
                    names = node.getNames();
                    extractedFiles.addAll(extractFiles(destDir, names));
                }
            }
        }

        // page-level attachments

        for (PDPage page : document.getPages()) {

            for (PDAnnotation annotation : page.getAnnotations()) {
                if (annotation instanceof PDAnnotationFileAttachment) {

                    PDAnnotationFileAttachment annotationFileAttachment
                            = (PDAnnotationFileAttachment) annotation;
                    PDComplexFileSpecification fileSpec
                            = (PDComplexFileSpecification) annotationFileAttachment.getFile();

                    PDEmbeddedFile embeddedFile = getEmbeddedFile(fileSpec);

                    // The name here comes from getFilename, not getFile as in extractFiles.
                    extractedFiles.add(extractFile(destDir, fileSpec.getFilename(), embeddedFile));
                }
            }
        }

        // Runs only after every file has been written, since the embedded streams are read from
        // the open document.
        document.close();

        return extractedFiles;
    }

    /**
     * Result keys are the issuer DN name followed directly by the subject DN name, and values are
     * true only when all three checks pass. No signature, a byte range without exactly four
     * entries, and a missing or unsupported subFilter each throw.
     */
    public Map<String, Boolean> checkSignature(File pdf) throws Exception {
        Map<String, Boolean> result = new HashMap<>();
        try (PDDocument doc = PDDocument.load(pdf)) {
            List<PDSignature> sigs = doc.getSignatureDictionaries();
            if (sigs.isEmpty()) {
                throw new Exception("Nem található aláírás a dokumentumon.");
            }
            // only the first signature of the document is checked
            PDSignature sig = sigs.get(0);
            // The range is two offset/length pairs around /Contents; for example, [0, 1000, 9000,
            // 500] covers bytes 0–999 and 9000–9499.
            int[] byteRange = sig.getByteRange();
            if (byteRange.length != 4) {
                throw new Exception("Nem megfelelő aláírás.");
            }
            String subFilter = sig.getSubFilter();
            if (subFilter == null) {
                throw new Exception("A subFilter változó értéke null. Nem lehet meghatározni az aláírás típusát: adbe.x509.rsa_sha1, adbe.pkcs7.sha1, adbe.pkcs7.detached, ETSI.CAdES.detached, ETSI.RFC3161");
            } else {
                switch (subFilter) {
                    case SIGNATURETYPE:
                        // PKCS #7 signature in a detached CMS SignedData object.
                        // ezt a típust ellenőrizzük
                        byte[] signatureContent = sig.getContents(new FileInputStream(pdf));
                        // az aláírt adatot a teljes dokumentumból lehet kimetszeni...:
                        byte[] signedContent = sig.getSignedContent(new FileInputStream(pdf));
                        // This digest covers exactly the bytes the signature protects, read again
                        // from the file through the byte range.
                        byte[] generatedHASHFromOriginalPDF = MessageDigest.getInstance(HASHALGTYPE).digest(signedContent);
                        String generatedHASHString = Hex.toHexString(generatedHASHFromOriginalPDF);
                        // All adbe.pkcs7.detached signature content includes an ASN.1 object.
                        // Java in itself can't parse this object without a library.
                        // Bouncy Castle can to this for us.
                        // Therefore we'll create a CMSSignedData object from the /Contents entry.
                        Security.addProvider(new BouncyCastleProvider());
                        // The signed content is supplied separately because a detached signature
                        // does not contain it.
                        CMSProcessableByteArray cmsProcessableObject = new CMSProcessableByteArray(signedContent);
                        // /Contents is zero-padded to its reserved size: only its first ASN.1 object is read
                        CMSSignedData cmsSignedData = new CMSSignedData(cmsProcessableObject,
                                ContentInfo.getInstance(new ASN1InputStream(signatureContent).readObject()));
                        // The certificates carried inside the signature serve both to find the
                        // signer and as intermediates for path building.
                        Store<X509CertificateHolder> certificatesStore = cmsSignedData.getCertificates();
                        SignerInformationStore signerInformationStore = cmsSignedData.getSignerInfos();
                        Collection<SignerInformation> signers = signerInformationStore.getSigners();
                        for (SignerInformation signerInformation : signers) {
                            // Matches certificates against the signer identifier (issuer and
                            // serial, or key identifier); only the first match is used.
                            Collection<X509CertificateHolder> certificates = certificatesStore.getMatches(signerInformation.getSID());
                            Iterator<X509CertificateHolder> certIt = certificates.iterator();
                            X509CertificateHolder signerCertificate = certIt.next();
                            X509Certificate cert = new JcaX509CertificateConverter().setProvider(BCPROVIDER).getCertificate(signerCertificate);
                            // An expired or not-yet-valid certificate at the signing date throws
                            // out of checkSignature instead of recording false.
                            cert.checkValidity(sig.getSignDate().getTime());
                            AttributeTable attributes = signerInformation.getSignedAttributes();
                            // messageDigest is the hash the signer computed over the signed
                            // content; equal hex strings mean the byte ranges are unchanged.
                            Attribute attribute = attributes.get(CMSAttributes.messageDigest);
                            DEROctetString digest = (DEROctetString) attribute.getAttrValues().getObjectAt(0);
                            String digestString = Hex.toHexString(digest.getOctets());
                            // ha a kettő stringnek ugyanaz az értéke, az aláírás a tanúsítvány kulcsával ellenőrizhető, és a tanúsítvány megbízható gyökértanúsítványig vezet, akkor az aláírás rendben volt, különben nem:
                            boolean ok = digestString.equals(generatedHASHString) && isSignatureValid(signerInformation, cert)
                                    && isCertificateTrusted(cert, certificatesStore, sig.getSignDate().getTime());
                            Principal p = cert.getSubjectDN();
                            // For example, issuer CN=CA and subject CN=Alice give the key
                            // CN=CACN=Alice; signers with identical names overwrite each other's
                            // entry.
                            result.put(cert.getIssuerDN().getName() + p.getName(), ok);
                        }
                        break;
                    default:
                        throw new Exception("Nem támogatott aláírás típus. A támogatott típus: adbe.pkcs7.detached");
                }
            }
        }
        return result;
    }

    /**
     * True when the certificate leads, through the certificates carried by the signature, to a trusted
     * root: one of app.eki.signature.trusted-certificates (PEM or DER), or when that is not set, one
     * the Java runtime trusts. Revocation is not checked.
     */
    private boolean isCertificateTrusted(X509Certificate cert, Store<X509CertificateHolder> certificates, Date signDate)
            throws GeneralSecurityException, IOException {
        // The anchors are rebuilt on every call, so a change to the configured file takes effect
        // on the next check.
        Set<TrustAnchor> anchors = new HashSet<>();
        if (!trustedCertificatesPath.isBlank()) {
            try (InputStream in = new FileInputStream(trustedCertificatesPath)) {
                // generateCertificates reads every certificate in the stream, so one file can hold
                // several roots.
                for (Certificate root : CertificateFactory.getInstance("X.509").generateCertificates(in)) {
                    anchors.add(new TrustAnchor((X509Certificate) root, null));
                }
            }
        } else {
            // Initialising with a null KeyStore loads the runtime's default trust store; the
            // accepted issuers of each X509TrustManager become anchors.
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager x509TrustManager) {
                    for (X509Certificate root : x509TrustManager.getAcceptedIssuers()) {
                        anchors.add(new TrustAnchor(root, null));
                    }
                }
            }
        }
        // The selector pins the path to end at exactly the signer certificate.
        X509CertSelector target = new X509CertSelector();
        target.setCertificate(cert);
        PKIXBuilderParameters parameters = new PKIXBuilderParameters(anchors, target);
        parameters.setRevocationEnabled(false);
        // Validating at the signing date lets a chain that has expired since signing still pass.
        parameters.setDate(signDate);
        // Intermediate certificates come only from the signature's own store.
        parameters.addCertStore(new JcaCertStoreBuilder().addCertificates(certificates).build());
        try {
            // A failure to find a path yields false; other GeneralSecurityExceptions propagate to
            // checkSignature.
            CertPathBuilder.getInstance("PKIX").build(parameters);
            return true;
        } catch (CertPathBuilderException e) {
            log.debug("Certificate path not trusted: " + e.getMessage());
            return false;
        }
    }

    /**
     * verify checks the signer's signature over its signed attributes with the certificate's
     * public key. A CMSException gives false, while OperatorCreationException propagates to the
     * caller.
     */
    private boolean isSignatureValid(SignerInformation signerInformation, X509Certificate cert) throws OperatorCreationException {
        try {
            return signerInformation.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BCPROVIDER).build(cert));
        } catch (CMSException e) {
            log.debug("Signature verification failed: " + e.getMessage());
            return false;
        }
    }

}
