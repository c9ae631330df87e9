/*
 * Turns one consignment-list record and its franking rows into an EfjLevelModel tree for an XML
 * letter. build creates one builder per call and runs createEfj. createEfj fills the header and
 * sender data, then queries six shipment groups (domestic and international, each split into
 * plain, identified and registered) through DaoFrankingService. Each group goes to one of three
 * add methods that map rows into item objects. The add methods share the mutable sorszam counter
 * and the running totals on efjModel, and createEfj sets the generated XML file name on the
 * response.
 */
package hu.briletix.winpa.service.businesslogic.feladojegyzek;

import hu.briletix.winpa.model.FeladojegyzekekModel;
import hu.briletix.winpa.model.FrankingModel;
import hu.briletix.winpa.model.VamaruVamadatModel;
import hu.briletix.winpa.service.businesslogic.feladojegyzek.kuldemeny.KozonsegesAzonositottTetel;
import hu.briletix.winpa.service.businesslogic.feladojegyzek.kuldemeny.KozonsegesAzonositottTetelBelfold;
import hu.briletix.winpa.service.businesslogic.feladojegyzek.kuldemeny.KozonsegesAzonositottTetelKulfold;
import hu.briletix.winpa.service.businesslogic.feladojegyzek.kuldemeny.KozonsegesTetel;
import hu.briletix.winpa.service.businesslogic.feladojegyzek.kuldemeny.KozonsegesTetelBelfold;
import hu.briletix.winpa.service.businesslogic.feladojegyzek.kuldemeny.KozonsegesTetelKulfold;
import hu.briletix.winpa.service.businesslogic.feladojegyzek.kuldemeny.NyilvantartottTetel;
import hu.briletix.winpa.service.businesslogic.feladojegyzek.kuldemeny.NyilvantartottTetelBelfold;
import hu.briletix.winpa.service.businesslogic.feladojegyzek.kuldemeny.NyilvantartottTetelKulfold;
import hu.briletix.winpa.service.businesslogic.ptm.PostalUtils;
import hu.briletix.winpa.service.businesslogic.ptm.PtmService;
import hu.briletix.winpa.service.dao.DaoFrankingService;

import java.lang.reflect.InvocationTargetException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import liquibase.util.BooleanUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EfjLevelBuilder {

	private static final Logger log = LoggerFactory.getLogger(EfjLevelBuilder.class);
	
	/**
	 * Shared by every instance; DateTimeFormatter is immutable, so concurrent builds can use it.
	 * The pattern yields file names of the form efj-yyyyMMdd_HHmmss.xml.
	 */
	static DateTimeFormatter dfXmlFileNameDateForLevel = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss");

	
	/**
	 * Root of the tree being built, created fresh in createEfj. The nested types are instantiated
	 * through it with efjModel.new, so it must be set before createEfjAdatok, createUgyfelAdatok
	 * or createJegyzekAdat run.
	 */
	private EfjLevelModel efjModel;
	/**
	 * Per-list item counter. It starts null, and each add method resets it to 0 before its loop,
	 * so getSorszam is only valid inside those loops.
	 */
	private Integer sorszam;
	/**
	 * Read from the request once in the constructor and copied onto every domestic registered item
	 * that has the tertis service.
	 */
	private String krid;

	private FeladojegyzekekModel feladojegyzekModel;
	private CreateEfjReq request;
	private DaoFrankingService daoFrankingService;
	private PostalUtils pu;
	/**
	 * Output holder; createEfj only sets the XML file name on it.
	 */
	private CreateEfjResp response;

	private PtmService ptmService;
	
	
	/**
	 * Package-private; callers outside the package go through build.
	 */
	EfjLevelBuilder(FeladojegyzekekModel feladojegyzekModel,
					CreateEfjReq request,
			  		DaoFrankingService daoFrankingService,
			  		PostalUtils pu,
			  		PtmService ptmService,
			  		CreateEfjResp response) {

		this.feladojegyzekModel = feladojegyzekModel;
		this.request = request;
		this.krid = request.getKrid();
		this.daoFrankingService = daoFrankingService;
		this.response = response;
		this.pu = pu;
		this.ptmService = ptmService;
	}
	
	/**
	 * Increments first and returns the new value as text, so the first item of a list gets "1",
	 * the second "2", and so on. Numbering restarts for each list, not for each document.
	 */
	String getSorszam() {
		sorszam = sorszam + 1;
		return sorszam.toString();
	}
	

	
	/**
	 * Order matters: EfjAdatok is attached before createUgyfelAdatok because that method reads the
	 * closing time from efjModel.getEfjAdatok(). One EfjSearchReq is reused for all six queries.
	 * Only its filter string changes; the feladojegyzek id and the ordering by ragszam stay fixed.
	 */
	public EfjLevelModel createEfj() throws Exception {
		
		efjModel = new EfjLevelModel();

		var efjAdatok = createEfjAdatok();
		efjModel.setEfjAdatok(efjAdatok);
		
		var ugyfelAdatok = createUgyfelAdatok();
		
		var efjSearchReq = new EfjSearchReq();
		efjSearchReq.setIdFeladojegyzek(feladojegyzekModel.getId());
		efjSearchReq.setOrderBy("f.s_ragszam");
		
		// A length failure here throws before any database query runs.
		efjAdatok.validateLengths();
		
		// Attached empty now because createJegyzekAdat appends each new JegyzekAdat to this list.
		List<EfjLevelModel.JegyzekAdat> jegyzekAdatList = new ArrayList<>();
		efjModel.setJegyzekAdatList(jegyzekAdatList);
		
		efjSearchReq.setFilters("filter-belfold");
		// efjKozonseges serves the plain groups, and efjNyilvantartott serves both the identified
		// and the registered groups. Each setFilters call overwrites the previous filter.
		var belfoldiKozonsegesKuldemenyek = daoFrankingService.efjKozonseges(efjSearchReq);
		log.debug("belfoldiKozonsegesKuldemenyek: {}", belfoldiKozonsegesKuldemenyek.size());
		
		efjSearchReq.setFilters("filter-kozonsegesAzonositott, filter-belfold");
		var belfoldiKozonsegesAzonositottKuldemenyek = daoFrankingService.efjNyilvantartott(efjSearchReq);
		log.debug("belfoldiKozonsegesAzonositottKuldemenyek: {}", belfoldiKozonsegesAzonositottKuldemenyek.size());
		
		efjSearchReq.setFilters("filter-nyilvantartott, filter-belfold");
		var belfoldiEgyedilegNyilvantartottKuldemenyek = daoFrankingService.efjNyilvantartott(efjSearchReq);
		log.debug("belfoldiEgyedilegNyilvantartottKuldemenyek: {}", belfoldiEgyedilegNyilvantartottKuldemenyek.size());		
		
		efjSearchReq.setFilters("filter-kulfold");
		var nemzetkoziKozonsegesKuldemenyek = daoFrankingService.efjKozonseges(efjSearchReq);
		log.debug("nemzetkoziKozonsegesKuldemenyek: {}", nemzetkoziKozonsegesKuldemenyek.size());
		
		efjSearchReq.setFilters("filter-kozonsegesAzonositott, filter-kulfold");
		var nemzetkoziKozonsegesAzonositottKuldemenyek = daoFrankingService.efjNyilvantartott(efjSearchReq);
		log.debug("nemzetkoziKozonsegesAzonositottKuldemenyek: {}", nemzetkoziKozonsegesAzonositottKuldemenyek.size());
		
		efjSearchReq.setFilters("filter-nyilvantartott, filter-kulfold");
		var nemzetkoziEgyedilegNyilvantartottKuldemenyek = daoFrankingService.efjNyilvantartott(efjSearchReq);
		log.debug("nemzetkoziEgyedilegNyilvantartottKuldemenyek: {}", nemzetkoziEgyedilegNyilvantartottKuldemenyek.size());

		// This first JegyzekAdat always exists and receives the plain and registered items.
		var jegyzekAdatKozonseges = createJegyzekAdat(ugyfelAdatok);

		EfjLevelModel.JegyzekAdat jegyzekAdatKozonsegesAzonositott = null;
		
		// A second JegyzekAdat is created only when there is at least one plain item (domestic or
		// international) and at least one identified item. For example, 3 domestic plain and 2
		// international identified give two entries, while 0 plain and 2 identified keep
		// everything in one.
		if ( !(belfoldiKozonsegesKuldemenyek.isEmpty() && nemzetkoziKozonsegesKuldemenyek.isEmpty()) &&
			  !(belfoldiKozonsegesAzonositottKuldemenyek.isEmpty() && nemzetkoziKozonsegesAzonositottKuldemenyek.isEmpty()) ) {
			
			jegyzekAdatKozonsegesAzonositott = createJegyzekAdat(ugyfelAdatok);
		}
		
		
		// Totals accumulate across all the add calls below, but item numbers restart in each call.
		addKozonsegesTetelek(jegyzekAdatKozonseges.getTomegesAdatok().getBelfTetelek().getKozonsegesTetelek().getKozonsegesTetelList(), belfoldiKozonsegesKuldemenyek, KozonsegesTetelBelfold.class);
		addKozonsegesTetelek(jegyzekAdatKozonseges.getTomegesAdatok().getNemzTetelek().getNemzKozonsegesTetelek().getKozonsegesTetelList(), nemzetkoziKozonsegesKuldemenyek, KozonsegesTetelKulfold.class);
		

		addEgyedilegNyilvantartottTetelek(jegyzekAdatKozonseges.getTomegesAdatok().getBelfTetelek().getNyilvantartottTetelek().getNyilvantartottTetelList(), 
										  belfoldiEgyedilegNyilvantartottKuldemenyek, 
										  NyilvantartottTetelBelfold.class);

		addEgyedilegNyilvantartottTetelek(jegyzekAdatKozonseges.getTomegesAdatok().getNemzTetelek().getNemzNyilvantartottTetelek().getNyilvantartottTetelList(), 
										  nemzetkoziEgyedilegNyilvantartottKuldemenyek,
										  NyilvantartottTetelKulfold.class);
		
		// Identified items go into the second JegyzekAdat when it exists, otherwise into the
		// first. Either way they never share a JegyzekAdat with plain items.
		var jegyzekAdat = (jegyzekAdatKozonsegesAzonositott != null ? jegyzekAdatKozonsegesAzonositott : jegyzekAdatKozonseges);
		
		addKozonsegesAzonositottTetelek(jegyzekAdat.getTomegesAdatok().getBelfTetelek().getKozonsegesTetelek().getKozonsegesAzonTetelList(), 
										belfoldiKozonsegesAzonositottKuldemenyek, 
										KozonsegesAzonositottTetelBelfold.class);
		
		addKozonsegesAzonositottTetelek(jegyzekAdat.getTomegesAdatok().getNemzTetelek().getNemzKozonsegesTetelek().getKozonsegesAzonTetelList(), 
				   						nemzetkoziKozonsegesAzonositottKuldemenyek, 
				   						KozonsegesAzonositottTetelKulfold.class);
		
		
		// The name uses the local time at the moment of building, not the closing time stored in
		// EfjAdatok.
		response.setEfjXmlFileName("efj-" + dfXmlFileNameDateForLevel.format(LocalDateTime.now()) + ".xml");
		

		return efjModel;
	}


	/**
	 * Copies sender data from the consignment-list record and the start and end counter readings
	 * from the request.
	 */
	private EfjLevelModel.UgyfelAdatok createUgyfelAdatok() {
		
		var ugyfelAdatok = efjModel.new UgyfelAdatok();

        ugyfelAdatok.setEngedelyszam(feladojegyzekModel.getEngedelyek());
		ugyfelAdatok.setFeladoNev(feladojegyzekModel.getFeladoNev());
		ugyfelAdatok.setFeladoHely(feladojegyzekModel.getFeladoTelepules());
		ugyfelAdatok.setFeladoKozelebbiCim(feladojegyzekModel.getFeladoCim());
		ugyfelAdatok.setFeladoIrsz(feladojegyzekModel.getFeladoIrsz());
		ugyfelAdatok.setFeladoMegallapodas(feladojegyzekModel.getMegallapodasszam());
		ugyfelAdatok.setFeladoVevokod(feladojegyzekModel.getUgyfelazonosito());
		ugyfelAdatok.setKezdoallas(request.getKezdoAllas());
		ugyfelAdatok.setZaroallas(request.getZaroAllas());
		ugyfelAdatok.setFeladoEmail(feladojegyzekModel.getFeladoEmail());
		// The flag is "I" only when konszolidator is true; false or null leaves the field null.
		ugyfelAdatok.setKonszolidatorFeladas(BooleanUtil.isTrue(feladojegyzekModel.getKonszolidator()) ? "I" : null);
		// The first six characters of the closing time are read as yyMMdd. An EfjZaras shorter
		// than six characters makes substring throw.
		var zarasDate = LocalDate.parse(efjModel.getEfjAdatok().getEfjZaras().substring(0, 6), DateTimeFormatter.ofPattern("yyMMdd").withZone(ZoneId.systemDefault()));
		var feladasDate = feladojegyzekModel.getFeladas() == null ? null : feladojegyzekModel.getFeladas().toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
		// When the date is replaced, it is also written back into feladojegyzekModel, so the
		// caller's record changes. For example, closing on day 10 with feladas on day 8 gives day
		// 10 in both places, while feladas on day 12 keeps day 12.
		if ( feladojegyzekModel.getFeladas() == null || !(feladasDate.isAfter(zarasDate) || feladasDate.equals(zarasDate)) ){ // a feladás nem lehet korábbi, mint a lezárás dátuma
			ugyfelAdatok.setVarhatoFeladasDatum(zarasDate.format(DateTimeFormatter.ofPattern("yyMMdd")));
			feladojegyzekModel.setFeladas(Date.from(zarasDate.atStartOfDay(ZoneId.systemDefault()).toInstant()));
		} else
			ugyfelAdatok.setVarhatoFeladasDatum(feladasDate.format(DateTimeFormatter.ofPattern("yyMMdd")));

		return ugyfelAdatok;
	}


	/**
	 * Requires efjModel to be set, because EfjAdatok is an inner class created through it. The
	 * software version and closing time come from static EfjService methods.
	 */
	EfjLevelModel.EfjAdatok createEfjAdatok() {
		
		var efjAdatok = efjModel.new EfjAdatok();

		// rendszer és verzióinformáció
		efjAdatok.setEfjSzoftver(EfjService.getVersion());
		efjAdatok.setXsdVerzio("8.13");
		efjAdatok.setEfjTipus("F"); // (F)ull vagy (I)ncremental
		efjAdatok.setEfjZaras(EfjService.getZaras()); // lezárás ideje

		return efjAdatok;
	}


	/**
	 * Builds an empty skeleton with every item list already created, so the add methods can append
	 * without null checks. The new JegyzekAdat is appended to efjModel's list immediately. The
	 * same ugyfelAdatok instance is shared by every JegyzekAdat and validated again each time one
	 * is created.
	 */
	EfjLevelModel.JegyzekAdat createJegyzekAdat(EfjLevelModel.UgyfelAdatok ugyfelAdatok) {
		
		var jegyzekAdat = efjModel.new JegyzekAdat();
		efjModel.getJegyzekAdatList().add(jegyzekAdat);
		
		ugyfelAdatok.validateLengths();
		jegyzekAdat.setUgyfelAdatok(ugyfelAdatok);
		
		var tomegesAdatok = efjModel.new TomegesAdatok();
		jegyzekAdat.setTomegesAdatok(tomegesAdatok);
		
		var belfTetelek = efjModel.new BelfTetelek();
		tomegesAdatok.setBelfTetelek(belfTetelek);
		
		var kozonsegesTetelek = efjModel.new KozonsegesTetelek();
		belfTetelek.setKozonsegesTetelek(kozonsegesTetelek);
		
		List<KozonsegesTetel> kozonsegesTetelList = new ArrayList<>();
		kozonsegesTetelek.setKozonsegesTetelList(kozonsegesTetelList);
		
		List<KozonsegesAzonositottTetel> kozonsegesAzonositottTetelList = new ArrayList<>();
		kozonsegesTetelek.setKozonsegesAzonTetelList(kozonsegesAzonositottTetelList);
		
		
		var nyilvantartottTetelek = efjModel.new NyilvantartottTetelek();
		belfTetelek.setNyilvantartottTetelek(nyilvantartottTetelek);
		
		List<NyilvantartottTetel> nyilvantartottTetelekList = new ArrayList<>();
		nyilvantartottTetelek.setNyilvantartottTetelList(nyilvantartottTetelekList);
		
		var nemzTetelek = efjModel.new NemzTetelek();
		tomegesAdatok.setNemzTetelek(nemzTetelek);
		
		var nemzKozonsegesTetelek = efjModel.new NemzKozonsegesTetelek();
		nemzTetelek.setNemzKozonsegesTetelek(nemzKozonsegesTetelek);
		
		List<KozonsegesTetel> nemzKozonsegesTetelList = new ArrayList<>();
		nemzKozonsegesTetelek.setKozonsegesTetelList(nemzKozonsegesTetelList);
		
		List<KozonsegesAzonositottTetel> nemzKozonsegesAzonositottTetelList = new ArrayList<>();
		nemzKozonsegesTetelek.setKozonsegesAzonTetelList(nemzKozonsegesAzonositottTetelList);

		
		
		var nemzNyilvantartottTetelek = efjModel.new NemzNyilvantartottTetelek();
		nemzTetelek.setNemzNyilvantartottTetelek(nemzNyilvantartottTetelek);
		
		List<NyilvantartottTetel> nemzNyilvantartottTetelekList = new ArrayList<>();
		nemzNyilvantartottTetelek.setNyilvantartottTetelList(nemzNyilvantartottTetelekList);
		
		return jegyzekAdat;
	}


	/**
	 * Called only for items that have CN23 data. An empty customs list throws EfjException, which
	 * aborts the whole build.
	 */
	private String getValutanem(List<VamaruVamadatModel> vamaruVamadatokList) throws EfjException {
		// a valutanem az első elemnél szerepel, de a lista lehet üres is
		if (vamaruVamadatokList.isEmpty())
			throw new EfjException("A vámadatok lista nem lehet üres!");

		return vamaruVamadatokList.get(0).getValutanem();
	}
	

	/**
	 * The item class is instantiated reflectively, so each subtype passed in needs an accessible
	 * no-argument constructor. A null shipment list leaves the target list and sorszam untouched.
	 */
	void addEgyedilegNyilvantartottTetelek(
			List<NyilvantartottTetel> nyilvantartottTetelekList,
            List<FrankingModel> egyedilegNyilvantartottKuldemenyek,
            Class<? extends NyilvantartottTetel> nyilvantartottTetel) throws Exception {
		
		// if null then do nothing
		if (egyedilegNyilvantartottKuldemenyek == null)
			return;

		sorszam = 0;
		for (var freq : egyedilegNyilvantartottKuldemenyek) {
			var tetel = nyilvantartottTetel.getDeclaredConstructor().newInstance();
			tetel.setFrankingModel(freq);
			tetel.setSorszam(getSorszam());
			// Unlike the other two add methods, the base service is mapped through ptmService to
			// its XML tag rather than copied as the raw type.
			tetel.setAlapszolg(ptmService.getTipusById(freq.getTipus()).getXmlTag());
			tetel.setAzonosito(freq.getRagszam());
			// országkód csak a nemzetközieknél kitöltendő
			if (pu.isNemzetkozi(freq.getHely())) {
				tetel.setOrszagkod(ptmService.getOrszag(freq).getIsoKod());
			}
			tetel.setSuly(freq.getSuly().toString());
			tetel.setKulonszolgok(ptmService.convertSzolgIdsToXMLTags(freq.getSzolg()));
			// Cash-on-delivery and declared value are written only when positive; zero or null
			// leaves the fields empty. Cash-on-delivery is always in HUF.
			if (freq.getUtanvetertek() != null && freq.getUtanvetertek() > 0) {
				tetel.setUvOsszeg(freq.getUtanvetertek().toString());
				tetel.setUvDevizanem("HUF");
			}
			if (freq.getErteknyilvanitas() != null && freq.getErteknyilvanitas() > 0) {
				tetel.setEnyOsszeg(freq.getErteknyilvanitas().toString());
				tetel.setKezelesiMod("3");
			}
			tetel.setMeret(null);
			tetel.setKezbMod(null);
			tetel.setCimzettNev(freq.getPartner() == null ? null : freq.getPartnerModel().getNev());
			// Domestic addresses come from the tetel's own partner helper. Otherwise postcode,
			// town and address line are taken from the partner model one by one.
			if (pu.isBelfoldi(freq.getHely()))
				tetel.setCimzettCimadatokFromFrankingPartner();
			else {
				tetel.setCimzettIrsz(freq.getPartnerModel().getIrsz());
				tetel.setCimzettHely(freq.getPartnerModel().getTelepules());
				tetel.setCimzettKozelebbiCim(freq.getPartnerModel().getKozelebbiCimATeljesCimbol());
			}
			tetel.setDij(freq.getCalcedtote().toString());
			// The fee string is parsed back to float and added to the document-wide total. Each
			// registered item counts as one piece.
			efjModel.totalPrice = efjModel.totalPrice + Float.parseFloat(tetel.getDij());
			efjModel.totalItemCount = efjModel.totalItemCount + 1;
			tetel.setSajatAzonosito(freq.getIktato());
			// check if there are any customs data
			if (freq.getVamaruCn23Model() != null) {
				tetel.setVamErtek(freq.getVamaruCn23Model().getOsszertek());
				tetel.setExportEng(freq.getVamaruCn23Model().getExportEng());
				tetel.setValutanem(getValutanem(freq.getVamaruVamadatokList()));
				tetel.setAruTartalom(freq.getVamaruCn23Model().getAruTartalom());
				tetel.setVamAdatok(freq.getVamaruVamadatokList());
				tetel.setDocuments(freq.getVamaruDokumentumokList());
			}

			tetel.setGepreAlkalmassag(freq.getSzolg() != null && freq.getSzolg().contains(PostalUtils.Szolgaltatasok.K_FEL) ? "G" : null); // if K_FEL present then set "G"
    
			// The return-receipt fields and krid are set only for domestic items with the tertis
			// service.
			if (pu.isTertis(freq.getSzolg()) && pu.isBelfoldi(freq.getHely())) {
				tetel.setTvMod(freq.getTvMod());
				tetel.setTvSajatJelzes(freq.getTvSajatJelzes());
				tetel.setTvVonalkod(freq.getTvVonalkod());
				tetel.setTvVonalkodTipus(freq.getTvVonalkodTipus());
				tetel.setHivIratszam(freq.getTvHivIratszam());
				tetel.setHivIratFajta(freq.getTvHivIratFajta());
				tetel.setHivErtesito(freq.getTvHivIratErtesito());
				// krid comes from the request (CreateEfjReq.krid).
				tetel.setKrid(this.krid);
			}

			// Validation runs after all fields are set and before the item is added, so a failing
			// item throws and is never appended.
			tetel.validateLengths();

			nyilvantartottTetelekList.add(tetel);
		}
	}
	

	/**
	 * Follows the registered-item pattern with fewer fields. The raw type becomes the base
	 * service, and the recipient address always comes from the tetel's partner helper, domestic or
	 * not.
	 */
	void addKozonsegesAzonositottTetelek(List<KozonsegesAzonositottTetel> kozonsegesAzonTetelList, List<FrankingModel> kozonsegesAzonositottKuldemenyek, Class<? extends KozonsegesAzonositottTetel> kozonsegesAzonositottTetel) throws EfjException, InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException, SecurityException {
		
		// if null then do nothing
		if (kozonsegesAzonositottKuldemenyek == null)
			return;
		
		sorszam = 0;
		for (var freq : kozonsegesAzonositottKuldemenyek) {
			var tetel = kozonsegesAzonositottTetel.getDeclaredConstructor().newInstance();
			tetel.setFrankingModel(freq);
			tetel.setSorszam(getSorszam());
			tetel.setAlapszolg(freq.getTipus());
			tetel.setAzonosito(freq.getRagszam());
			tetel.setCimzettNev(freq.getPartner() == null ? null : freq.getPartnerModel().getNev());
			tetel.setCimzettCimadatokFromFrankingPartner();
			tetel.setSuly(freq.getSuly().toString());
			tetel.setKulonszolgok(ptmService.convertSzolgIdsToXMLTags(freq.getSzolg()));
			tetel.setMeret(null);
			tetel.setDij(freq.getCalcedtote().toString());
			// Counts one piece per identified item.
			efjModel.totalPrice = efjModel.totalPrice + Float.parseFloat(tetel.getDij());
			efjModel.totalItemCount = efjModel.totalItemCount + 1;
			// check if there are any customs data
			if (freq.getVamaruCn23Model() != null) {
				tetel.setVamErtek(freq.getVamaruCn23Model().getOsszertek());
				tetel.setExportEng(freq.getVamaruCn23Model().getExportEng());
				tetel.setValutanem(getValutanem(freq.getVamaruVamadatokList()));
				tetel.setAruTartalom(freq.getVamaruCn23Model().getAruTartalom());
				tetel.setVamAdatok(freq.getVamaruVamadatokList());
				tetel.setDocuments(freq.getVamaruDokumentumokList());
			}

			tetel.setGepreAlkalmassag(freq.getSzolg() != null && freq.getSzolg().contains(PostalUtils.Szolgaltatasok.K_FEL) ? "G" : null); // if K_FEL present then set "G"

			tetel.validateLengths();

			kozonsegesAzonTetelList.add(tetel);
		}
		
	}
	

	/**
	 * Plain items carry a piece count and have no identifier or customs data; their recipient data
	 * is limited to postcode and country code.
	 */
	void addKozonsegesTetelek(List<KozonsegesTetel> kozonsegesTetelList, List<FrankingModel> kozonsegesKuldemenyek, Class<? extends KozonsegesTetel> kozonsegesTetel) throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException, SecurityException {
		
		// if null then do nothing
		if (kozonsegesKuldemenyek == null)
			return;
		
		sorszam = 0;
		for (var freq : kozonsegesKuldemenyek) {
			var tetel = kozonsegesTetel.getDeclaredConstructor().newInstance();
			tetel.setFrankingModel(freq);
			tetel.setSorszam(getSorszam());
			tetel.setAlapszolg(freq.getTipus());
			// Only "EU" and "E_KULF" get a relation code (K1 and K2). Every other place, domestic
			// included, gets null. A null hely makes the string switch throw NullPointerException.
			tetel.setViszonylat(switch (freq.getHely()) {
									case "EU" -> "K1";
								    case "E_KULF" -> "K2";
							        default -> null;
								});
			tetel.setCimzettOrszagkod(freq.getOrszagKod());
			tetel.setCimzettIrsz(freq.getPartner() == null ? null : freq.getPartnerModel().getIrsz());
			tetel.setSuly(freq.getSuly().toString());
			tetel.setDarab(freq.getDarabszam().toString());
			tetel.setKulonszolgok(ptmService.convertSzolgIdsToXMLTags(freq.getSzolg()));
			tetel.setMeret(null);
			tetel.setDij(freq.getCalcedtote().toString());
			// As in the other two add methods, a null service list leaves this flag null.
			tetel.setGepreAlkalmassag(freq.getSzolg() != null && freq.getSzolg().contains(PostalUtils.Szolgaltatasok.K_FEL) ? "G" : null);

			efjModel.totalPrice = efjModel.totalPrice + Float.parseFloat(tetel.getDij());
			// Unlike the other two methods, the item count grows by the piece count. For example,
			// darab 5 adds 5, so totalItemCount counts pieces, not rows.
			efjModel.totalItemCount = efjModel.totalItemCount + Integer.parseInt(tetel.getDarab());
			
			tetel.validateLengths();
			
			kozonsegesTetelList.add(tetel);
		}
		
	}
	
	
	/**
	 * Entry point. A fresh builder per call keeps efjModel, sorszam and the totals from carrying
	 * over between documents.
	 */
	public static EfjLevelModel build(FeladojegyzekekModel feladojegyzekModel,
					  CreateEfjReq request,
			  		  DaoFrankingService daoFrankingService,
			  		  PostalUtils pu,
			  		  PtmService ptmService,
			  		  CreateEfjResp response) throws Exception {

		var efjLevel = new EfjLevelBuilder(feladojegyzekModel, request, daoFrankingService, pu, ptmService, response);
		return efjLevel.createEfj();
	}
	
}
