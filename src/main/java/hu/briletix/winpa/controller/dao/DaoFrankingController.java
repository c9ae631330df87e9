/*
 * Serves FrankingModel records through the DaoController endpoints. Insert, update, delete and
 * deleteAll are each guarded by department privilege checks from PrivilegesService before the
 * request goes to the base implementation through super. Update and delete first load the stored
 * record, so the check runs against the department that record currently has. deleteAll compares
 * the departments of all requested ids with the set the user may delete in. After a successful
 * insert the new record is fetched again through KuldemenyService and returned as a KuldemenyDto,
 * while bulkUpdate goes straight to DaoFrankingService. A failed check is thrown inside its method
 * and reported through ResponseHelper like any other failure.
 */
package hu.briletix.winpa.controller.dao;

import hu.briletix.winpa.controller.ResponseHelper;
import hu.briletix.winpa.messages.Response;
import hu.briletix.winpa.messages.dao.BulkUpdateFrankingReq;
import hu.briletix.winpa.messages.dao.DaoDeleteAllReq;
import hu.briletix.winpa.messages.dao.DaoDeleteReq;
import hu.briletix.winpa.messages.dao.DaoInsertUpdateReq;
import hu.briletix.winpa.messages.dao.DaoInsertUpdateResp;
import hu.briletix.winpa.messages.dao.FrankingSearchReq;
import hu.briletix.winpa.model.FrankingModel;
import hu.briletix.winpa.security.acl.privilege.Privilege;
import hu.briletix.winpa.security.acl.privilege.PrivilegesService;
import hu.briletix.winpa.service.businesslogic.kuldemeny.KuldemenyException;
import hu.briletix.winpa.service.businesslogic.kuldemeny.KuldemenyService;
import hu.briletix.winpa.service.businesslogic.kuldemeny.SearchResponse;
import hu.briletix.winpa.service.businesslogic.kuldemeny.dto.KuldemenyDto;
import hu.briletix.winpa.service.businesslogic.kuldemeny.message.KuldemenySearchReq;
import hu.briletix.winpa.service.dao.DaoFrankingService;
import hu.briletix.winpa.service.system.LogMessage;

import java.util.HashSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "api/private/dao/franking")
public class DaoFrankingController extends DaoController<FrankingModel, FrankingSearchReq>{
	
	private static final Logger log = LoggerFactory.getLogger(DaoFrankingController.class);

	/**
	 * Same object as the inherited service field, held with its concrete type so that bulkUpdate
	 * and findById can be called; it hides the base field within this class.
	 */
	private final DaoFrankingService service;
	
	@Autowired
	KuldemenyService kuldemenyService;

	@Autowired
	ResponseHelper responseHelper;

	@Autowired
	PrivilegesService privilegesService;

	public DaoFrankingController(DaoFrankingService service) {
		super(service);
		this.service = service;
	}

	@PostMapping("bulkUpdate")
	public Response bulkUpdate(@RequestBody BulkUpdateFrankingReq request) {
		Response response = new Response();
		try {
			// On success the service's own Response replaces the local one; the local one is
			// returned only when it has to carry an error.
			response = service.bulkUpdate(request);
		} catch(Exception ex) {
			LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Tömeges küldemény módosítás sikertelen.", response, ex);
			log.error(logMessage.toString(), ex);
		}
		return response;
	}

	@Override
    @PostMapping("insert")
    public DaoInsertUpdateResp insert(@RequestBody DaoInsertUpdateReq<FrankingModel> request) {
        DaoInsertUpdateResp response = new DaoInsertUpdateResp();
        try {
			// WRITE on the department named in the incoming record is required before anything is
			// stored; a missing privilege throws and is reported by the outer catch.
			if (!privilegesService.hasPrivilegeForDepart(request.getModel().getDepartment(), Privilege.WRITE)) {
				throw new AccessDeniedException( "Nincs írási jogosultság a megadott költséghelyhez.");
			}
			response = super.insert(request);
			// The base insert catches its own failures, so success has to be read from the
			// returned status rather than from an exception, and the lookup below is skipped on
			// error.
			if (response.getStatus().equals(Response.STATUS_ERROR)) return response;
			KuldemenySearchReq searchRequest = new KuldemenySearchReq();
			// The new record is looked up again by its new id in FRANKING mode, and the first hit
			// becomes the response payload.
			searchRequest.setMod("FRANKING");
			searchRequest.setId(response.getId());
			SearchResponse<KuldemenyDto> searchResponse = null;
			try {
				searchResponse = kuldemenyService.search(searchRequest);
				response.setObject(searchResponse.getObjectList().get(0));
			} catch(Exception ex) {

				// A failed lookup, including an empty result list, is reported on this response
				// even though the insert has already been carried out.
				LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Küldemény lekérdezés sikertelen.", response, ex);
				log.error(logMessage.toString(), ex);
			}
        }
        catch(Exception ex) {
            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Küldemény rögzítés sikertelen.", response, ex);
            log.error(logMessage.toString(), ex);
        }
        return response;
    }

	@Override
	@PostMapping("delete")
	public Response delete(@RequestBody DaoDeleteReq request) {
		Response response = new Response();
		try {
			// The stored record decides the department, not the request, so the privilege check
			// uses the department the record belongs to now.
			FrankingModel oldModel = service.findById(request.getId());
			if (!privilegesService.hasPrivilegeForDepart(oldModel.getDepartment(), Privilege.DELETE)) {
				throw new AccessDeniedException("Nincs törlési jogosultság a költséghelyhez.");
			}
			response = super.delete(request);
		} catch (Exception ex){
			LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Törlés sikertelen!", response, ex);
			log.error(logMessage.toString(), ex);
		}
		return response;
	}

	@Override
	@PostMapping("deleteAll")
	public Response deleteAll(@RequestBody DaoDeleteAllReq<FrankingModel> request) {
		Response response = new Response();
		// Only KuldemenyException is caught in this method, so an exception from either privilege
		// lookup or from the base call's own handling leaves the method instead of becoming an
		// error response.
		try {
			// Collects the departments where the user holds DELETE; every department behind the
			// requested ids must be among them. For example, deletable {1, 2} with wanted [1, 3]
			// fails on 3, while [1, 1, 2] passes because duplicates do not matter to containsAll.
			HashSet<Integer> deletableDeparts = new HashSet<>(privilegesService.getDepartIdsForPrivilege(Privilege.DELETE));
			List<Integer> wantedDepartIds = privilegesService.getDepartIdsByFrankingIds(request.getIdList());
			if (!deletableDeparts.containsAll(wantedDepartIds)) {
				throw new KuldemenyException( "Nincs írási jogosultság egy vagy több költséghelyhez.");
			}
			response = super.deleteAll(request);
		} catch (KuldemenyException ex){
			LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Törlés sikertelen!", response, ex);
			log.error(logMessage.toString(), ex);
		}
		return response;
	}

	@Override
	@PostMapping("update")
	public Response update(@RequestBody DaoInsertUpdateReq<FrankingModel> request) {
		Response response = new Response();
		try {
			// Loads the stored record by the id in the request model so its department can be
			// compared with the requested one.
			FrankingModel oldModel = service.findById(request.getModel().getId());
			// When the department is unchanged, WRITE on it is enough. When the record moves,
			// WRITE is needed on both departments, e.g. a move from department 3 to 7 checks 3 and
			// then 7.
			if (oldModel.getDepartment().equals(request.getModel().getDepartment())) {
				if (!privilegesService.hasPrivilegeForDepart(request.getModel().getDepartment(), Privilege.WRITE)) {
					throw new AccessDeniedException("Nincs írási jogosultság a költséghelyhez.");
				}
			} else {
				if (!privilegesService.hasPrivilegeForDepart(oldModel.getDepartment(), Privilege.WRITE)) {
					throw new AccessDeniedException("Nincs írási jogosultság a régi költséghelyhez.");
				}
				if (!privilegesService.hasPrivilegeForDepart(request.getModel().getDepartment(), Privilege.WRITE)) {
					throw new AccessDeniedException("Nincs írási jogosultság az új költséghelyhez.");
				}
			}
			response = super.update(request);
		} catch (Exception ex){
			LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Küldemény módosítása sikertelen.", response, ex);
			log.error(logMessage.toString(), ex);
		}
		return response;
	}
}
