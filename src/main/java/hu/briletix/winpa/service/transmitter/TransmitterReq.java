package hu.briletix.winpa.service.transmitter;

import com.fasterxml.jackson.annotation.JsonCreator;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Connection and content data of one transmission: SMTP (EMAIL), FTP, explicit FTPS or SFTP.
 * The same request drives the EKI download from the post office SFTP server. Passwords are left
 * out of toString, because the request is logged.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class TransmitterReq extends AbstractTransmitterReq {

    public enum Mode {
        EMAIL, FTP, FTPS, SFTP;

        /**
         * Accepted in any letter case ("ftp", "Email", ...).
         */
        @JsonCreator
        public static Mode fromString(String value) {
            // A null value maps to null, leaving mode unset instead of failing.
            if (value == null) {
                return null;
            }
            for (Mode mode : values()) {
                // Surrounding spaces are ignored: " sftp " gives SFTP.
                if (mode.name().equalsIgnoreCase(value.trim())) {
                    return mode;
                }
            }
            // Any other text makes deserialisation of the request fail.
            throw new IllegalArgumentException(
                    "Rossz opció: " + value + " A megfelelő értékek: ftp, email, ftps, sftp.");
        }
    }

    Mode mode;

    // connection
    String host;
    Integer port;
    String userName;
    @ToString.Exclude
    String userPassword;

    // SMTP
    Boolean useTls = Boolean.FALSE;
    Boolean auth = Boolean.FALSE;
    String sslTrust;
    String smtpFrom;
    String smtpTo;
    String smtpSubject;
    String smtpBody;

    // FTP / FTPS / SFTP
    String ftpRemoteDir;
    String ftpDownloadDir;
    String keyPath;
    @ToString.Exclude
    String keyPassphrase;

    // HTTP proxy for SFTP, used only when proxyAddress is set and proxyPort is not 0
    String proxyAddress;
    /**
     * Primitive, so an absent port is 0, which leaves the proxy unused.
     */
    int proxyPort;
    String proxyUserName;
    @ToString.Exclude
    String proxyUserPassword;

    // EKI download
    Boolean downloadMissingFiles = Boolean.FALSE;
    Boolean deleteFilesFromServer = Boolean.FALSE;
    /**
     * Agreement numbers (8-digit folder names) to download; empty means all.
     */
    String megallapodasok;
}
