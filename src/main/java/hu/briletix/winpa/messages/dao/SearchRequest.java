package hu.briletix.winpa.messages.dao;

import jakarta.validation.Valid;

import lombok.Data;

/**
 * Base of the *SearchReq classes: paging and ordering in params.
 */
@Data
public class SearchRequest {
	@Valid
	private SearchRequestParams params = new SearchRequestParams();
	private Boolean legacyRequest;
}
