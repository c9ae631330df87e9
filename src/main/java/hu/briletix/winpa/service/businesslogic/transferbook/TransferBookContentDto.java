/*
 * Carries one transfer-book content row as a flat bean. Lombok @Data generates the accessors,
 * equals, hashCode and toString. JAXB can marshal it as an XML root element.
 */
package hu.briletix.winpa.service.businesslogic.transferbook;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * With field access, JAXB binds the private fields directly, so the generated getters play no part
 * in the XML mapping.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class TransferBookContentDto {
  private Integer     idTransferBook;
  private Integer     idItem;
  private Integer     idDepartment;
  private String      departmentName;
  private Character   cimzettType;
  private Integer     cimzettId;
  private String      iktatoszam;
  private String      felado;
  private String      cimzett;
  private String      tipus;
  private String      ragszam;
  private String      megjegyzes;
  private String      targy;
  private Integer     darab;
}
