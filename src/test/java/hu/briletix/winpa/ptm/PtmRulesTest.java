/*
 * Checks the fee rules of PtmService on shipments built by kuldemeny. The tests cover the
 * weight-band fee, the fee above the last band, weight and type errors, and a kivetel that adds a
 * service before it reports. Each test builds its own shipment through the Spring-wired service.
 * It then drives the shipment with setSuly, setOsszevontDarab, setTipus or addSzolgaltatas and
 * reads the fee fields back.
 */
package hu.briletix.winpa.ptm;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import hu.briletix.winpa.service.businesslogic.feladojegyzek.EfjType;
import hu.briletix.winpa.service.businesslogic.ptm.CreateKuldemenyReq;
import hu.briletix.winpa.service.businesslogic.ptm.PtmService;
import hu.briletix.winpa.service.businesslogic.ptm.exceptions.ExceptionDij;
import hu.briletix.winpa.service.businesslogic.ptm.exceptions.ExceptionKivetel;
import hu.briletix.winpa.service.businesslogic.ptm.exceptions.ExceptionSuly;
import hu.briletix.winpa.service.businesslogic.ptm.exceptions.ExceptionTipus;
import hu.briletix.winpa.service.businesslogic.ptm.kuldemeny.PtmKuldemeny;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;

/**
 * Fee rules and rule errors of PtmService, against the shipped portfolio (ptm/2025-01-01).
 */
@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("test")
class PtmRulesTest {

	@Autowired
	PtmService ptmService;

	/**
	 * Every shipment comes from the request (6, null, tipus), and a null tipus is passed through
	 * as it is.
	 */
	PtmKuldemeny kuldemeny(EfjType tipus) throws Exception {
		return ptmService.createKuldemeny(new CreateKuldemenyReq(6, null, tipus));
	}

	@Test
	void volumeBandOfTheNestedTableSetsTheWeightFee() throws Exception {
		PtmKuldemeny k = kuldemeny(null);
		// A weight of 300 with a combined count of 150 lands in the band whose limit is 500 and
		// whose fee is 340. Adding K_PRI then raises the total by 170.
		ptmService.setSuly(k, 300);
		ptmService.setOsszevontDarab(k, 150);
		assertThat(k.getSulyDij()).isEqualTo(340);
		assertThat(k.getSulyHatar()).isEqualTo(500);
		ptmService.addSzolgaltatas(k, "K_PRI");
		assertThat(k.getDij()).isEqualTo(340 + 170);
	}

	@Test
	void weightAboveTheLastBandWithFixdijAddsEachStartedDelta() throws Exception {
		PtmKuldemeny k = kuldemeny(EfjType.NEMZ_CSOMAG);
		// A weight of 3500 lies past the last band, so the fee is the band's 7500 plus 1500 for
		// each started step, two here. The limit reported is the weight itself.
		ptmService.setSuly(k, 3500);
		assertThat(k.getDij()).isEqualTo(7500 + 2 * 1500);
		assertThat(k.getSulyHatar()).isEqualTo(3500);
	}

	@Test
	void weightErrors() throws Exception {
		PtmKuldemeny k = kuldemeny(null);
		// Weights of 0 and 20001 fail the weight check. A weight of 2001 passes it but falls
		// outside every band, so it fails as a fee error. After all three failures the fee is
		// still unset.
		assertThatThrownBy(() -> ptmService.setSuly(k, 0)).isInstanceOf(ExceptionSuly.class);
		assertThatThrownBy(() -> ptmService.setSuly(k, 20001)).isInstanceOf(ExceptionSuly.class);
		assertThatThrownBy(() -> ptmService.setSuly(k, 2001)).isInstanceOf(ExceptionDij.class)
				.hasMessageContaining("Sáv kívül eső érték");
		assertThat(k.getDij()).isNull();
	}

	@Test
	void typeOutsideTheListTypeIsRefused() throws Exception {
		PtmKuldemeny k = kuldemeny(EfjType.BELF_CSOMAG);
		// The refused type leaves the shipment with A_177_MPC, the type it had before the call.
		assertThatThrownBy(() -> ptmService.setTipus(k, "A_111_LEV")).isInstanceOf(ExceptionTipus.class);
		assertThat(k.getTipus()).isEqualTo("A_177_MPC");
	}

	@Test
	void kivetelAppliesItsSolutionThenReportsAfterTheFee() throws Exception {
		PtmKuldemeny k = kuldemeny(null);
		// The exception is thrown only after K_AJN has been added and the fee computed. A later
		// setSuly of 100 reprices only the first term, from 200 to 400, and both service fees
		// stay.
		assertThatThrownBy(() -> ptmService.addSzolgaltatas(k, "K_TEV")).isInstanceOf(ExceptionKivetel.class)
				.hasMessageContaining("ajánlott");
		assertThat(k.getSzolgaltatasok()).containsExactly("K_TEV", "K_AJN");
		assertThat(k.getDij()).isEqualTo(200 + 500 + 300);
		ptmService.setSuly(k, 100);
		assertThat(k.getDij()).isEqualTo(400 + 500 + 300);
	}
}
