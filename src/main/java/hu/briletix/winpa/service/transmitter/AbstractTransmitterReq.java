package hu.briletix.winpa.service.transmitter;

import lombok.Data;

/**
 * Fields shared by the transmitter requests: the file sent along (the EFJ XML, attached to a mail
 * or uploaded) and the id of the long-running task that reports progress.
 */
@Data
public abstract class AbstractTransmitterReq {
    String efjXmlPath;
    String taskId;
}
