/*
 * Checks models and DTOs before use and throws this package's ValidationException when a rule
 * fails. Every public method runs Jakarta Bean Validation through validateBean.
 * validateKuldemenyDto then adds database checks in a fixed order: the referenced feladójegyzék
 * must exist and be open, the ragszám is passed to RagszamService.createRagszam, and the
 * költséghely code is resolved through DaoDepartService. That last step writes the resolved id
 * back into the DTO, so callers get a modified model and not just a verdict.
 */
package hu.briletix.winpa.service.businesslogic.validator;

import hu.briletix.winpa.messages.dao.DepartSearchReq;
import hu.briletix.winpa.model.DepartModel;
import hu.briletix.winpa.model.FeladojegyzekekModel;
import hu.briletix.winpa.model.FrankingModel;
import hu.briletix.winpa.model.PartnerModel;
import hu.briletix.winpa.model.TertikModel;
import hu.briletix.winpa.service.businesslogic.importer.level.ImportLevelDto;
import hu.briletix.winpa.service.businesslogic.kuldemeny.dto.KuldemenyDto;
import hu.briletix.winpa.service.businesslogic.ptm.kuldemeny.PtmKuldemeny;
import hu.briletix.winpa.service.businesslogic.ragszam.RagszamException;
import hu.briletix.winpa.service.businesslogic.ragszam.RagszamService;
import hu.briletix.winpa.service.dao.DaoDepartService;
import hu.briletix.winpa.service.dao.DaoException;
import hu.briletix.winpa.service.dao.DaoFeladojegyzekekService;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.Validator;

import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ValidatorService {

    private static final Logger log = LoggerFactory.getLogger(ValidatorService.class);

    @Autowired
    Validator validator;

    @Autowired
    DaoDepartService daoDepartService;

    @Autowired
    RagszamService ragszamService;

    @Autowired
    DaoFeladojegyzekekService daoFeladojegyzekekService;

    /**
     * @param model a JSR-303/349.Bean Validation alapján
     * ellenőrzendő pojo
     * @throws ValidationException ha az ellenőrzés nem sikeres
     */
    private <T> void validateBean(T model) throws ValidationException {
        // Collects every constraint violation at once, so one exception can report all failing
        // fields.
        Set<ConstraintViolation<T>> errors = validator.validate(model);

        if (!errors.isEmpty()) {
            // Each violation becomes one sentence, and the sentences are joined with no separator
            // in the set's iteration order, e.g. "Mező: 'nev', hiba: x.Mező: 'cim', hiba: y.". The
            // get() cannot fail because the set was already checked to be non-empty.
            String messages = errors
                .stream()
                .map(violation -> {
                    String property = violation.getPropertyPath().toString();
                    String message = violation.getMessage();
                    return String.format("Mező: '%s', hiba: %s.", property, message);
                })
                .reduce((prev, curr) -> prev + curr)
                .get();

            log.warn(messages);
            throw new ValidationException(messages);
        }
    }

    public void validateFrankingModel(FrankingModel model) throws ValidationException {
        validateBean(model);
    }

    public void validatePartnerModel(PartnerModel model) throws ValidationException {
        validateBean(model);
    }

    public void validatePtmKuldemeny(PtmKuldemeny model) throws ValidationException {
        validateBean(model);
    }

    public void validateTertikModel(TertikModel model) throws ValidationException {
        validateBean(model);
    }

    public void validateKuldemenyDto(KuldemenyDto model) throws ValidationException, RagszamException, DaoException {
        validateBean(model);

        // The list is checked only when an id is given. A closed list (non-null lezárás) is
        // rejected just like a missing one.
        if (model.getIdFeladojegyzek() != null) {
            FeladojegyzekekModel feladojegyzek = daoFeladojegyzekekService.findById(model.getIdFeladojegyzek());
            if (feladojegyzek == null) {
                throw new ValidationException("A megadott feladójegyzék nem létezik.");
            }
            if (feladojegyzek.getLezaras() != null) {
                throw new ValidationException("A megadott feladójegyzék már lezárásra került.");
            }
        }

        // This runs only after the list checks pass, and any RagszamException it throws propagates
        // unchanged.
        if (model.getRagszam() != null) {
            ragszamService.createRagszam(model.getRagszam());
        }

        if (model.getKoltseghelyKod() != null) {
            // The search goes through DaoDepartService, whose search applies the ACL filter, so a
            // code outside the user's privileges is reported as non-existent.
            List<DepartModel> departModelList = daoDepartService.search(
                DepartSearchReq.builder()
                    .kod(model.getKoltseghelyKod())
                    .build()
            );
            if (departModelList.isEmpty()) {
                throw new ValidationException(String.format("A megadott költséghely kód \"(%s)\" nem létezik!", model.getKoltseghelyKod()));
            }
            // Takes the first match's id and stores it in the DTO; e.g. code "K01" matching depart
            // id 7 sets idKoltseghely to 7.
            model.setIdKoltseghely(departModelList.get(0).getId());

        }
    }

    public void validateImportLevelDto(ImportLevelDto model) throws ValidationException {
        validateBean(model);
    }

}
