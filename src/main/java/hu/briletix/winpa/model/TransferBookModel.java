/*
 * Transfer book record that Bean Validation checks and JAXB serializes as an XML root element.
 * Field access makes JAXB read the private fields directly instead of Lombok's getters.
 */
package hu.briletix.winpa.model;

import hu.briletix.winpa.adapter.JaxbLocalDateTimeAdapter;

import jakarta.validation.constraints.Size;

import java.time.LocalDateTime;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class TransferBookModel extends Model
{	
	/**
	 * JAXB has no built-in mapping for LocalDateTime, so each date-time field in this class goes
	 * through JaxbLocalDateTimeAdapter.
	 */
	@XmlJavaTypeAdapter(JaxbLocalDateTimeAdapter.class)
	private LocalDateTime periodStart;

	@XmlJavaTypeAdapter(JaxbLocalDateTimeAdapter.class)
	private LocalDateTime periodEnd;

	@Size(max = 50, message = "Az aláíró neve maximum {max} karakter hosszú lehet.")
	private String signerName;

	@XmlJavaTypeAdapter(JaxbLocalDateTimeAdapter.class)
	private LocalDateTime signingTime;

	private Integer countOfItems;

	/**
	 * Without a message attribute, the validator's default message is used, and a null value
	 * passes.
	 */
	@Size(max = 500)
	private String description;

	@Size(max = 100)
	private String comment;
}
