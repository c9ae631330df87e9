/*
 * Response subclass with no fields of its own, so all its data comes from Response.
 */
package hu.briletix.winpa.service.businesslogic.importer.efjxml;

import hu.briletix.winpa.messages.Response;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * callSuper makes equals and hashCode compare the inherited Response fields.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class FeladottXmlResp extends Response {
}
