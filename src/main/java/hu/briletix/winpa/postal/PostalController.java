/*
 * Exposes two POST endpoints under api/public/postinfo that hand their work to PostalService.
 * search returns the posts that match the request. replace first copies the uploaded XML into a
 * temp file, then passes that file to the service. Both endpoints catch every exception, let
 * ResponseHelper mark the response as failed, log the result and still return the response instead
 * of propagating the error.
 */
package hu.briletix.winpa.postal;

import hu.briletix.winpa.controller.ResponseHelper;
import hu.briletix.winpa.messages.Response;
import hu.briletix.winpa.service.system.LogMessage;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping(value="api/public/postinfo")
public class PostalController {
	private static final Logger log = LoggerFactory.getLogger(PostalController.class);

	@Autowired
	PostalService postalService;

	@Autowired
	ResponseHelper responseHelper;

	@PostMapping("search")
	public SearchPostResp search(@RequestBody SearchPostReq request) {
		// The response is created before the try so the catch block can fill in the error details,
		// and the same object is returned either way.
		SearchPostResp response = new SearchPostResp();
		try {
			List<PostInfoDto.Post> result = postalService.search(request);
			response.setResult(result);
		} catch (Exception ex) {
			LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse(
					"Postai információk lekérése sikertelen.", response, ex);
			log.error(logMessage.toString(), ex);
		}
		return response;
	}

	@PostMapping("replace")
	public Response replace(@RequestPart MultipartFile file) {
		Response response = new Response();
		try {
			if(file.isEmpty()) {
				throw new IllegalArgumentException("A feltöltött adatállomány üres!");
			}

			/* Store uploaded file in temporary directory */
			File tmpFile = File.createTempFile("postinfo-", ".xml");
			// createTempFile has already created an empty file, so REPLACE_EXISTING is needed
			// here; without it the copy would fail because the target exists.
			Files.copy(file.getInputStream(), tmpFile.toPath(), StandardCopyOption.REPLACE_EXISTING);

			postalService.replacePostInfo(tmpFile);
		} catch (Exception ex) {
			LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse(
					"Postai információs állomány cseréje sikertelen.", response, ex);
			log.error(logMessage.toString(), ex);
		}
		return response;
	}
}
