package hu.briletix.winpa.service.transmitter;

import hu.briletix.winpa.messages.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Result of a transmission; for the EKI download, the files downloaded (never null).
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class TransmitterResp extends Response {
    /**
     * Starts empty, so callers can add to it or iterate it without a null check.
     */
    private List<File> files = new ArrayList<>();
}
