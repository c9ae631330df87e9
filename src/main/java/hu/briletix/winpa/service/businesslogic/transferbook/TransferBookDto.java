package hu.briletix.winpa.service.businesslogic.transferbook;

import hu.briletix.winpa.model.TransferBookModel;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * The transfer book as the atado-jegyzek stylesheet reads it: the book's own fields (filled from
 * TransferBookModel by ModelMapper), plus the creator's user name, the content rows, the grouping
 * flag, the direction type (TransferBookService.BELSO ... OSSZES) and, when signing, the signature
 * image. Marshalled by field access, so the field names are the element names.
 */
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class TransferBookDto extends TransferBookModel {
  private String                        username;
  /**
   * Boxed, so it can be null; JAXB then writes no element for it, and the same holds for the other
   * null fields.
   */
  private Boolean                       breakByDepart;
  private String                        type;
  /**
   * Set only when signing; otherwise null and left out of the XML.
   */
  private String                        signPngImageBase64;
  private List<TransferBookContentDto>  content;
}
