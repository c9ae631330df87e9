/*
 * Holds one imported postal item (recipient, address, services, return-receipt data, cost and
 * department fields) and normalises it in place when transform() is called. transform trims the
 * recipient fields, defaults or splits the country code, derives the size code from the item type,
 * and rewrites the comma-separated service list through PostalUtils. It pulls cash-on-delivery and
 * declared-value amounts out of that list and unpacks the "|"-separated return-receipt string into
 * separate fields. Because later steps read values that earlier steps write, the order of steps
 * inside transform matters. equals, hashCode and toString cover every field, so their results
 * change once transform has run.
 */
package hu.briletix.winpa.service.businesslogic.importer.level;

import hu.briletix.winpa.model.Model;
import hu.briletix.winpa.service.businesslogic.ptm.PostalUtils;

import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.Size;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.validator.constraints.Length;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportLevelDto extends Model {
	private static final Logger log = LoggerFactory.getLogger(ImportLevelDto.class);
	/**
	 * Used with find(), so it needs at least two "/" in the settlement. Group 1 is the text before
	 * the first slash, group 2 is the text between the first and second slash, and group 3 is
	 * everything after the second slash, including any further slashes.
	 */
	static Pattern kulfTelepulesPattern = Pattern.compile("(.*?)/(.*?)/(.*)");	
	/**
	 * Captures the digits after "UV=". \d* also matches zero digits, so a bare "UV=" still
	 * matches, with an empty group 1.
	 */
	static Pattern patternUtanvet = Pattern.compile("UV=(\\d*)");
	/**
	 * Same shape as the UV pattern, but with the accented "ÉRTÉKNY=" prefix, which must match
	 * exactly and case-sensitively.
	 */
	static Pattern patternErtekny = Pattern.compile("ÉRTÉKNY=(\\d*)");
		
	/**
	 * Not written by transform; like every other field it takes part in equals, hashCode and
	 * toString.
	 */
	String error;	
	Integer id;
	/**
	 * The constructor sets this to 0 instead of null, unless it is already set.
	 */
	Float objId;
	/**
	 * The constructor sets this to 0 instead of null, unless it is already set.
	 */
	Float koltseg;		
	/**
	 * These length limits are declarative only; transform may shorten a value by trimming or
	 * splitting, but it never enforces the limit.
	 */
	@Length(max = 200)
	String nev;
	@Length(max = 40)
	String telepules;
	@Size(max = 3)
	String orszagKod;
	@Length(max = 200)
	String cim;
	@Length(max = 10)
	String irsz;
	@Length(max = 254)
	String iktatoszam;
	@Size(max = 255)
	String ragszam;
	@Length(max = 254)
	String szolgaltatasok;
	@Size(max = 255)
	String koltseghelyKod;
	@Length(max = 254)
	String rendeltetesiHely;
	@Length(max = 254)
	String kuldemenyTipus;
	@Size(max = 254)
	String meret;
	/**
	 * No constraint, and transform does not touch it.
	 */
	Integer suly;
	@Length(max = 254)
	String ugyfelazonosito;	
	@Size(max = 254)
	String kozteruletNeve;
	@Length(max = 200)
	String kozteruletJelleg;	
	@Length(max = 200)
	String hazszam;
	@Length(max = 200)
	String epulet;
	@Length(max = 200)
	String lepcsohaz;
	@Length(max = 200)
	String emelet;
	@Length(max = 200)
	String ajto;
	@Length(max = 200)
	String postafiok;	
	@Length(max = 200)
	String cimId;	
	//#####################################################
	//Tértivevény adatai
	//tvOsszevont mezőben vannak összevonva a mezők
	String tvOsszevont;	
	/**
	 * Filled from token 0 of tvOsszevont. transform parses any integer, so a value such as 9 is
	 * stored, and only a validator would reject it against this 1..6 range.
	 */
	@Min(1)
	@Max(6)	
	Integer tvMod;
	@Length(max = 254)
	String tvSajatJelzes;
	@Length(max = 254)
	String tvVonalkod;
	/**
	 * Filled from token 3 of tvOsszevont; the 1..3 range is not checked by transform.
	 */
	@Min(1)
	@Max(3)
	Integer tvVonalkodTipusa;
	@Length(max = 254)
	String tvHivIratSzama;
	@Length(max = 254)
	String tvHivIratFajta;
	@Length(max = 10)
	String tvHivErtesito;
	/**
	 * Set from the digits of an ÉRTÉKNY= token, for example "ÉRTÉKNY=5000" gives 5000.0. Otherwise
	 * it keeps the 0 set by the constructor.
	 */
	Float ertekny;
	/**
	 * Set from the digits of a UV= token, for example "UV=1500" gives 1500.0. Otherwise it keeps
	 * the 0 set by the constructor.
	 */
	Float uvErtek;
	@Size(max = 254)
	String uvLapId;	
	//#####################################################
	@Size(max = 254)
	String epostEjelCsat;	
	@Size(max = 254)
	String epostErtCsat;
	@Size(max = 254)
	String epostErtcim;	
	@Size(max = 254)
	String feladojegyzek;
	@Length(max = 254)
	String targy;
	@Length(max = 254)
	String megjegyzes;
	@Length(max = 254)
	String adoazon;
	@Length(max = 254)
	String pKod_1;
	@Length(max = 254)
	String pKod_2;
	@Length(max = 50)
	String senderDepCode;
	@Length(max = 50)
	String receiverDepCode;
	@Length(max = 254)
	String receiverDepName;
	Integer receiverDepId;	
	@Length(max = 254)
	String senderDepName;
	Integer senderDepId;
	@Length(max = 254)
	String feladoIktszam;
	@Length(max = 254)
	String docType;
	Integer idPortfolio;	

	/**
	 * Normalises the fields in a fixed order: recipient and place, then size from type, then
	 * services (which can change the type), then destination, then type conversion (which sees
	 * every earlier type change), then the return-receipt fields. It changes this object in place,
	 * returns nothing, and is not idempotent, because a second call would rerun conversions on
	 * values that were already converted. It throws when a return-receipt number cannot be parsed,
	 * and also when a UV= or ÉRTÉKNY= token has no digits, since Float.parseFloat("") throws
	 * NumberFormatException. Fields set before such an exception keep their new values.
	 */
	public void transform()  throws Exception  {
		// Logs the state before any change, so the debug log shows the raw imported values.
		log.debug(this.toString());
		 /**
		 * címzett adatai és helye
		 */
		if(this.getNev() != null) {
			// Only leading and trailing whitespace is removed; null stays null.
			this.setNev(this.getNev().trim());
		}
		if(this.getTelepules() != null) {
			this.setTelepules(this.getTelepules().trim());
		}
		if(this.getCim() != null) {
			this.setCim(this.getCim().trim());
		}
		// Blank covers null, "" and whitespace-only. The default is set before the settlement
		// split below, so a foreign settlement string can still override it.
		if(StringUtils.isBlank(orszagKod)){
			log.debug("Convert orszagKod to: {}", "HU");
			this.setOrszagKod("HU");
		}
		// The settlement has already been trimmed here, but the parts taken from the regex are not
		// trimmed again.
		if(this.getTelepules() != null) {			
			// külföldi település: "település/.../országkód" formában
			Matcher matcher = kulfTelepulesPattern.matcher(this.getTelepules());
			// Example: "Wien/1010/AT" sets telepules to "Wien" and orszagKod to "AT". "Wien / x /
			// AT" gives "Wien " and " AT" with the spaces kept. "Wien/x/" sets orszagKod to an
			// empty string, which replaces the "HU" default. With one slash or none there is no
			// match, and both fields stay as they are.
			if(matcher.find()) {
				this.setTelepules(matcher.group(1));
				this.setOrszagKod(matcher.group(3));
				log.debug("Convert telepules to: {}", this.getTelepules());
				log.debug("Convert orszagKod to: {}", this.getOrszagKod());
			}
		}
		 /**
		 * küldemény típusa alapján a méret
		 */		
		
		if(this.getKuldemenyTipus() != null) {
			// The type "SZL" or any type starting with "SZL_" gives size "1"; every other non-null
			// type gives "0". A null type leaves meret unchanged. This uses the type as imported,
			// before the service and PostalUtils conversions below change it.
			if (this.getKuldemenyTipus().startsWith("SZL_") || this.getKuldemenyTipus().equals("SZL")) {
				this.setMeret("1");
			} 
			else if (this.getKuldemenyTipus().startsWith("EL_") || this.getKuldemenyTipus().equals("EL")) {
				this.setMeret("0");
			} else {
				this.setMeret("0");
			}		    
		}
		// Works on a mutable list of tokens and writes it back as one comma-joined string at the
		// end; the field itself is read again in between by the UV and ÉRTÉKNY matchers.
		if (this.getSzolgaltatasok() != null) {			
			// Tokens are not trimmed, so "HIV, SK" gives " SK", which fails the exact "SK" checks
			// below. Wrapping the list in an ArrayList allows remove and add, which the fixed-size
			// Arrays.asList view does not. An empty string splits into one empty token.
			List<String> szolgok = new ArrayList<>(Arrays.asList(this.getSzolgaltatasok().split(",")));			
			List<String> convertedSzolgok = new ArrayList<>();
			Iterator<String> iter = szolgok.iterator();
			while (iter.hasNext()) {
				String szolg = iter.next();
					// A null result keeps the token as it is. A non-null result replaces the
					// token: an empty result just drops it, and any other result is queued to be
					// appended.
					String convertedSzolg = PostalUtils.convertOldSzolg(szolg);
					if(convertedSzolg != null) {
					    // Removing through the iterator avoids the ConcurrentModificationException
					    // that a direct list.remove would cause during iteration.
					    iter.remove();
						if (!convertedSzolg.isEmpty()) {
							convertedSzolgok.add(convertedSzolg);
						}
						// Only an original "HIV" token that convertOldSzolg maps to a non-null
						// value reaches this branch, so such a token is also removed from the
						// list. The type set here can be overwritten below by the UV step, the SK
						// step or convertOldTipus.
						if (szolg.equals("HIV")) {
							log.debug("Convert tipus \"HIV\" to: {}", "A_15_HIV");
							this.setKuldemenyTipus(PostalUtils.Tipusok.A_15_HIV);
						}
					} 				
			}	
			// Converted tokens go after the tokens that were kept, so "A,B" where only A converts
			// to "X" becomes "B,X".
			szolgok.addAll(convertedSzolgok);			
									
			//utánvét , értékny
			Matcher matcher = patternUtanvet.matcher(this.getSzolgaltatasok());
			if(matcher.find()) {
				this.setSzolgaltatasok(this.getSzolgaltatasok().replace(matcher.group(0), "K_UVT"));								
				// "UV=1500" gives 1500.0. A bare "UV=" captures "" and throws
				// NumberFormatException out of transform.
				this.setUvErtek(Float.parseFloat(matcher.group(1)));
				final String uvToken = matcher.group(0);
				// The token is copied into a final local so the lambda can capture it. The
				// replacement works on substrings, so a list token "UV=1500" becomes "K_UVT".
				szolgok.replaceAll(s -> s.replace(uvToken, "K_UVT"));
			    // Overrides any earlier type, including A_15_HIV set from a HIV token. So with
			    // HIV, UV= and SK together, the HIV test below fails (unless "HIV" is still in the
			    // list) and the type ends up A_117_CKL.
			    this.setKuldemenyTipus("A_117_FKK");	
			}		
			// Reads the field after the UV replacement. Only the first ÉRTÉKNY= match supplies the
			// amount, and its text is replaced in both the list and the field.
			matcher = patternErtekny.matcher(this.getSzolgaltatasok());
			if(matcher.find()) {
				final String enyToken = matcher.group(0);
				szolgok.replaceAll(s -> s.replace(enyToken, "K_ENY"));
				this.setSzolgaltatasok(this.getSzolgaltatasok().replace(matcher.group(0), "K_ENY"));				
				// "ÉRTÉKNY=5000" gives 5000.0. An empty digit group throws NumberFormatException,
				// as in the UV step.
				this.setErtekny(Float.parseFloat(matcher.group(1)));				
			}										
			//SK szolgáltatás átalakítása
			if (szolgok.indexOf("SK") > -1) {
				//hivatalos küldeménynél K_SKZ, egyébként A_117_CKL típus
				if (szolgok.contains("HIV") || PostalUtils.Tipusok.A_15_HIV.equals(this.getKuldemenyTipus())){
					// Official items (a literal "HIV" still in the list, or the type already
					// A_15_HIV) get K_SKZ, at most once.
					if (szolgok.indexOf("K_SKZ") == -1) {
						szolgok.add("K_SKZ");
					}			        			        
				} else {
					// Non-official items with SK are moved to type A_117_CKL. This happens after
					// the UV step, so SK overrides A_117_FKK.
					this.setKuldemenyTipus("A_117_CKL");					
				}							
				// List.remove(Object) removes only the first "SK", so "SK,SK" leaves one "SK" in
				// the output.
				szolgok.remove("SK");				
			}
			//K_PRI
			if ((this.getKuldemenyTipus() != null)  && (this.getKuldemenyTipus().equals("SZL_EL") || this.getKuldemenyTipus().equals("EL_EL"))
					&& szolgok.indexOf("K_PRI") == -1) {                               
				// Checks the type before convertOldTipus runs below, so only the literal values
				// SZL_EL and EL_EL trigger K_PRI, and it is never added twice.
				szolgok.add("K_PRI");
			}							
			// An empty list gives "", not null. Token order is: kept tokens, then converted
			// tokens, then K_SKZ and K_PRI if they were added.
			this.setSzolgaltatasok(String.join(",", szolgok));						
		}
		// Only a non-blank conversion result replaces the destination; a null or blank result
		// keeps the original value.
		if (this.getRendeltetesiHely() != null) {			
			String convertedHely = PostalUtils.convertOldHely(this.getRendeltetesiHely());
			if(StringUtils.isNotBlank(convertedHely)) {
				this.setRendeltetesiHely(convertedHely);
			}
		}
		// Runs after every type assignment above, so the types set by the HIV, UV and SK rules are
		// passed through convertOldTipus too. isNoneBlank with a single argument acts like
		// isNotBlank, so a blank result keeps the current type.
		if (this.getKuldemenyTipus() != null) {
			String convertedTipus = PostalUtils.convertOldTipus(this.getKuldemenyTipus());
			if(StringUtils.isNoneBlank(convertedTipus )) {
				this.setKuldemenyTipus(convertedTipus);
			}
		}
		/**
		 * tértivevény adatai: a tvOsszevont "|" jellel elválasztott mezői sorszám szerint
		 */					
		if( StringUtils.isNoneEmpty(this.getTvOsszevont())) {
            // "|" is escaped because split takes a regex. Trailing empty tokens are dropped, so
            // "2|X||" yields two tokens.
            String[] tokens = this.getTvOsszevont().split("\\|");            
            // The index gives the meaning of each token: 0 delivery mode, 1 special mark, 2
            // barcode, 3 barcode type, 4 to 6 official document number, kind and notice. Tokens
            // after index 6 match no case and are ignored.
            for(int i=0; i < tokens.length; i++){     
            	// Empty or blank tokens are skipped, so "2||123456|1" sets tvMod 2, leaves
            	// tvSajatJelzes unchanged, and sets tvVonalkod "123456" and tvVonalkodTipusa 1.
            	if(StringUtils.isNotBlank(tokens[i])) {            		
	                switch(i) {
	                    case 0:                           
	                        try {
	                        	// Tokens are not trimmed, so "2 " passes the blank check but fails
	                        	// Integer.parseInt, which turns into the exception below.
	                        	this.setTvMod(Integer.parseInt(tokens[i]));
	                        } catch ( Exception ex) {
	                        	// Wraps the parse failure in a checked Exception whose message
	                        	// names the field and the bad token; the original exception is not
	                        	// attached as the cause.
	                        	throw new Exception(String.format("Hibás adat a kézbesítés mód (tvMod) mezőben: %s", tokens[i]));
	                        }
                            break;
	                    case 1:
	                    	//2. Sajátos jelzés
	                    	this.setTvSajatJelzes(tokens[i]);
	                        break;
	                    case 2:
	                    	//3. Vonalkód
	                    	this.setTvVonalkod(tokens[i]);
	                        break;
	                    case 3:
	                        try {
	                        	// Same parsing rule as tvMod: the number must have no surrounding
	                        	// spaces and fit in an int, or transform throws.
	                        	this.setTvVonalkodTipusa(Integer.parseInt(tokens[i]));
	                        } catch ( Exception ex) {
	                        	throw new Exception(String.format("Hibás adat a vonalkód típusa (tvVonalkodTipusa) mezőben: %s", tokens[i]));
	                        }                        
	
	                        break;
	                    case 4:
	                    	//5. Irat száma(hatósági tértivevény)
	                    	this.setTvHivIratSzama(tokens[i]);
	                        break;
	                    case 5:
	                    	//6. Irat fajtája (hatósági tértivevény)
	                    	this.setTvHivIratFajta(tokens[i]);
	                        break;
	                    case 6:
	                    	//7. Értesítés száma (hatósági tértivevény)
	                    	this.setTvHivErtesito(tokens[i]);
	                        // Position 6 is the last one that is read.
	                        break;	
	                }
            	}
            } 
			
		}	
	}
	/**
	 * Replaces null with 0 for the two amount fields and for objId and koltseg, so ertekny and
	 * uvErtek read 0 when no ÉRTÉKNY= or UV= token is found.
	 */
	public ImportLevelDto() {
		if(this.getObjId()==null) this.setObjId(0f);
		if(this.getKoltseg()==null) this.setKoltseg(0f);
		if(this.getErtekny()==null) this.setErtekny(0f);
		if(this.getUvErtek()==null) this.setUvErtek(0f);
		
	}
	/**
	 * Plain accessors and mutators follow; apart from transform, none of them change or check the
	 * value they pass on.
	 */
	public String getError() {
		return this.error;
	}
	public Integer getId() {
		return this.id;
	}
	public Float getObjId() {
		return this.objId;
	}
	public Float getKoltseg() {
		return this.koltseg;
	}
	public String getNev() {
		return this.nev;
	}
	public String getTelepules() {
		return this.telepules;
	}
	/**
	 * After transform this is "HU" when it was blank and no foreign settlement split replaced it;
	 * the split can leave it empty or with spaces.
	 */
	public String getOrszagKod() {
		return this.orszagKod;
	}
	public String getCim() {
		return this.cim;
	}
	public String getIrsz() {
		return this.irsz;
	}
	public String getIktatoszam() {
		return this.iktatoszam;
	}
	public String getRagszam() {
		return this.ragszam;
	}
	/**
	 * Before transform this is the raw comma list; after transform, when it was not null, it is
	 * the rebuilt list joined by commas.
	 */
	public String getSzolgaltatasok() {
		return this.szolgaltatasok;
	}
	public String getKoltseghelyKod() {
		return this.koltseghelyKod;
	}
	public String getRendeltetesiHely() {
		return this.rendeltetesiHely;
	}
	public String getKuldemenyTipus() {
		return this.kuldemenyTipus;
	}
	/**
	 * Only transform derives this, from the item type; it stays null when the type is null.
	 */
	public String getMeret() {
		return this.meret;
	}
	public Integer getSuly() {
		return this.suly;
	}
	public String getUgyfelazonosito() {
		return this.ugyfelazonosito;
	}
	public String getKozteruletNeve() {
		return this.kozteruletNeve;
	}
	public String getKozteruletJelleg() {
		return this.kozteruletJelleg;
	}
	public String getHazszam() {
		return this.hazszam;
	}
	public String getEpulet() {
		return this.epulet;
	}
	public String getLepcsohaz() {
		return this.lepcsohaz;
	}
	public String getEmelet() {
		return this.emelet;
	}
	public String getAjto() {
		return this.ajto;
	}
	public String getPostafiok() {
		return this.postafiok;
	}
	public String getCimId() {
		return this.cimId;
	}
	/**
	 * The raw "|"-separated return-receipt string; transform reads it but never changes it.
	 */
	public String getTvOsszevont() {
		return this.tvOsszevont;
	}
	public Integer getTvMod() {
		return this.tvMod;
	}
	public String getTvSajatJelzes() {
		return this.tvSajatJelzes;
	}
	public String getTvVonalkod() {
		return this.tvVonalkod;
	}
	public Integer getTvVonalkodTipusa() {
		return this.tvVonalkodTipusa;
	}
	public String getTvHivIratSzama() {
		return this.tvHivIratSzama;
	}
	public String getTvHivIratFajta() {
		return this.tvHivIratFajta;
	}
	public String getTvHivErtesito() {
		return this.tvHivErtesito;
	}
	public Float getErtekny() {
		return this.ertekny;
	}
	/**
	 * The constructor sets 0 unless the value is already set; transform overwrites it only when a
	 * UV= token is found.
	 */
	public Float getUvErtek() {
		return this.uvErtek;
	}
	public String getUvLapId() {
		return this.uvLapId;
	}
	public String getEpostEjelCsat() {
		return this.epostEjelCsat;
	}
	public String getEpostErtCsat() {
		return this.epostErtCsat;
	}
	public String getEpostErtcim() {
		return this.epostErtcim;
	}
	public String getFeladojegyzek() {
		return this.feladojegyzek;
	}
	public String getTargy() {
		return this.targy;
	}
	public String getMegjegyzes() {
		return this.megjegyzes;
	}
	public String getAdoazon() {
		return this.adoazon;
	}
	public String getPKod_1() {
		return this.pKod_1;
	}
	public String getPKod_2() {
		return this.pKod_2;
	}
	public String getSenderDepCode() {
		return this.senderDepCode;
	}
	public String getReceiverDepCode() {
		return this.receiverDepCode;
	}
	public String getReceiverDepName() {
		return this.receiverDepName;
	}
	public Integer getReceiverDepId() {
		return this.receiverDepId;
	}
	public String getSenderDepName() {
		return this.senderDepName;
	}
	public Integer getSenderDepId() {
		return this.senderDepId;
	}
	public String getFeladoIktszam() {
		return this.feladoIktszam;
	}
	public String getDocType() {
		return this.docType;
	}
	public Integer getIdPortfolio() {
		return this.idPortfolio;
	}
	/**
	 * The setters store the reference they receive; they do not trim, convert or validate it.
	 */
	public void setError(final String error) {
		this.error = error;
	}
	public void setId(final Integer id) {
		this.id = id;
	}
	public void setObjId(final Float objId) {
		this.objId = objId;
	}
	public void setKoltseg(final Float koltseg) {
		this.koltseg = koltseg;
	}
	public void setNev(final String nev) {
		this.nev = nev;
	}
	public void setTelepules(final String telepules) {
		this.telepules = telepules;
	}
	public void setOrszagKod(final String orszagKod) {
		this.orszagKod = orszagKod;
	}
	public void setCim(final String cim) {
		this.cim = cim;
	}
	public void setIrsz(final String irsz) {
		this.irsz = irsz;
	}
	public void setIktatoszam(final String iktatoszam) {
		this.iktatoszam = iktatoszam;
	}
	public void setRagszam(final String ragszam) {
		this.ragszam = ragszam;
	}
	/**
	 * transform both reads and rewrites this field, so setting it after transform has run leaves
	 * the value unconverted.
	 */
	public void setSzolgaltatasok(final String szolgaltatasok) {
		this.szolgaltatasok = szolgaltatasok;
	}
	public void setKoltseghelyKod(final String koltseghelyKod) {
		this.koltseghelyKod = koltseghelyKod;
	}
	public void setRendeltetesiHely(final String rendeltetesiHely) {
		this.rendeltetesiHely = rendeltetesiHely;
	}
	/**
	 * transform calls this up to five times (HIV, UV, SK, convertOldTipus), and the last call
	 * decides the stored type.
	 */
	public void setKuldemenyTipus(final String kuldemenyTipus) {
		this.kuldemenyTipus = kuldemenyTipus;
	}
	public void setMeret(final String meret) {
		this.meret = meret;
	}
	public void setSuly(final Integer suly) {
		this.suly = suly;
	}
	public void setUgyfelazonosito(final String ugyfelazonosito) {
		this.ugyfelazonosito = ugyfelazonosito;
	}
	public void setKozteruletNeve(final String kozteruletNeve) {
		this.kozteruletNeve = kozteruletNeve;
	}
	public void setKozteruletJelleg(final String kozteruletJelleg) {
		this.kozteruletJelleg = kozteruletJelleg;
	}
	public void setHazszam(final String hazszam) {
		this.hazszam = hazszam;
	}
	public void setEpulet(final String epulet) {
		this.epulet = epulet;
	}
	public void setLepcsohaz(final String lepcsohaz) {
		this.lepcsohaz = lepcsohaz;
	}
	public void setEmelet(final String emelet) {
		this.emelet = emelet;
	}
	public void setAjto(final String ajto) {
		this.ajto = ajto;
	}
	public void setPostafiok(final String postafiok) {
		this.postafiok = postafiok;
	}
	public void setCimId(final String cimId) {
		this.cimId = cimId;
	}
	/**
	 * Set this before transform; the split fields are filled only from the value present when
	 * transform runs.
	 */
	public void setTvOsszevont(final String tvOsszevont) {
		this.tvOsszevont = tvOsszevont;
	}
	public void setTvMod(final Integer tvMod) {
		this.tvMod = tvMod;
	}
	public void setTvSajatJelzes(final String tvSajatJelzes) {
		this.tvSajatJelzes = tvSajatJelzes;
	}
	public void setTvVonalkod(final String tvVonalkod) {
		this.tvVonalkod = tvVonalkod;
	}
	public void setTvVonalkodTipusa(final Integer tvVonalkodTipusa) {
		this.tvVonalkodTipusa = tvVonalkodTipusa;
	}
	public void setTvHivIratSzama(final String tvHivIratSzama) {
		this.tvHivIratSzama = tvHivIratSzama;
	}
	public void setTvHivIratFajta(final String tvHivIratFajta) {
		this.tvHivIratFajta = tvHivIratFajta;
	}
	public void setTvHivErtesito(final String tvHivErtesito) {
		this.tvHivErtesito = tvHivErtesito;
	}
	public void setErtekny(final Float ertekny) {
		this.ertekny = ertekny;
	}
	public void setUvErtek(final Float uvErtek) {
		this.uvErtek = uvErtek;
	}
	public void setUvLapId(final String uvLapId) {
		this.uvLapId = uvLapId;
	}	
	public void setEpostEjelCsat(final String epostEjelCsat) {
		this.epostEjelCsat = epostEjelCsat;
	}
	public void setEpostErtCsat(final String epostErtCsat) {
		this.epostErtCsat = epostErtCsat;
	}
	public void setEpostErtcim(final String epostErtcim) {
		this.epostErtcim = epostErtcim;
	}
	public void setFeladojegyzek(final String feladojegyzek) {
		this.feladojegyzek = feladojegyzek;
	}
	public void setTargy(final String targy) {
		this.targy = targy;
	}
	public void setMegjegyzes(final String megjegyzes) {
		this.megjegyzes = megjegyzes;
	}
	public void setAdoazon(final String adoazon) {
		this.adoazon = adoazon;
	}
	public void setPKod_1(final String pKod_1) {
		this.pKod_1 = pKod_1;
	}
	public void setPKod_2(final String pKod_2) {
		this.pKod_2 = pKod_2;
	}
	public void setSenderDepCode(final String senderDepCode) {
		this.senderDepCode = senderDepCode;
	}
	public void setReceiverDepCode(final String receiverDepCode) {
		this.receiverDepCode = receiverDepCode;
	}
	public void setReceiverDepName(final String receiverDepName) {
		this.receiverDepName = receiverDepName;
	}
	public void setReceiverDepId(final Integer receiverDepId) {
		this.receiverDepId = receiverDepId;
	}
	public void setSenderDepName(final String senderDepName) {
		this.senderDepName = senderDepName;
	}
	public void setSenderDepId(final Integer senderDepId) {
		this.senderDepId = senderDepId;
	}
	public void setFeladoIktszam(final String feladoIktszam) {
		this.feladoIktszam = feladoIktszam;
	}
	public void setDocType(final String docType) {
		this.docType = docType;
	}
	public void setIdPortfolio(final Integer idPortfolio) {
		this.idPortfolio = idPortfolio;
	}
	/**
	 * Lists every field, including null ones as "null". transform logs this output at debug level
	 * before making any change.
	 */
	public String toString() {
		return "ImportLevelDto(error=" + this.getError() + 
				", id=" + this.getId() + 
				", objId=" + this.getObjId() + 
				", koltseg=" + this.getKoltseg() + 
				", nev=" + this.getNev() + 
				", telepules=" + this.getTelepules() + 
				", orszagKod=" + this.getOrszagKod() + 
				", cim=" + this.getCim() + 
				", irsz=" + this.getIrsz() + 
				", iktatoszam=" + this.getIktatoszam() + 
				", ragszam=" + this.getRagszam() + 
				", szolgaltatasok=" + this.getSzolgaltatasok() + 
				", koltseghelyKod=" + this.getKoltseghelyKod() + 
				", rendeltetesiHely=" + this.getRendeltetesiHely() + 
				", kuldemenyTipus=" + this.getKuldemenyTipus() + 
				", meret=" + this.getMeret() + 
				", suly=" + this.getSuly() + 
				", ugyfelazonosito=" + this.getUgyfelazonosito() + 
				", kozteruletNeve=" + this.getKozteruletNeve() + 
				", kozteruletJelleg=" + this.getKozteruletJelleg() + 
				", hazszam=" + this.getHazszam() + 
				", epulet=" + this.getEpulet() + 
				", lepcsohaz=" + this.getLepcsohaz() + 
				", emelet=" + this.getEmelet() + 
				", ajto=" + this.getAjto() + 
				", postafiok=" + this.getPostafiok() + 
				", cimId=" + this.getCimId() + 
				", tvOsszevont=" + this.getTvOsszevont() + 
				", tvMod=" + this.getTvMod() + 
				", tvSajatJelzes=" + this.getTvSajatJelzes() + 
				", tvVonalkod=" + this.getTvVonalkod() + 
				", tvVonalkodTipusa=" + this.getTvVonalkodTipusa() + 
				", tvHivIratSzama=" + this.getTvHivIratSzama() + 
				", tvHivIratFajta=" + this.getTvHivIratFajta() + 
				", tvHivErtesito=" + this.getTvHivErtesito() + 
				", ertekny=" + this.getErtekny() + 
				", uvErtek=" + this.getUvErtek() + 
				", uvLapId=" + this.getUvLapId() + 
				", epostEjelCsat=" + this.getEpostEjelCsat() + 
				", epostErtCsat=" + this.getEpostErtCsat() + 
				", epostErtcim=" + this.getEpostErtcim() + 
				", feladojegyzek=" + this.getFeladojegyzek() + 
				", targy=" + this.getTargy() + 
				", megjegyzes=" + this.getMegjegyzes() + 
				", adoazon=" + this.getAdoazon() + 
				", pKod_1=" + this.getPKod_1() + 
				", pKod_2=" + this.getPKod_2() + 
				", senderDepCode=" + this.getSenderDepCode() + 
				", receiverDepCode=" + this.getReceiverDepCode() + 
				", receiverDepName=" + this.getReceiverDepName() + 
				", receiverDepId=" + this.getReceiverDepId() + 
				", senderDepName=" + this.getSenderDepName() + 
				", senderDepId=" + this.getSenderDepId() + 
				", feladoIktszam=" + this.getFeladoIktszam() + 
				", docType=" + this.getDocType() + 
				", idPortfolio=" + this.getIdPortfolio() + ")";
	}

	/**
	 * Compares the superclass state, then every field of this class, with null equal only to null.
	 * Since all fields are mutable and transform changes many of them, an instance stored in a
	 * hash-based collection stops being found if it is transformed or modified afterwards.
	 */
	@Override
	public boolean equals(final Object o) {
		if (o == this)
			return true;
		if (!(o instanceof ImportLevelDto))
			return false;
		final ImportLevelDto other = (ImportLevelDto) o;
		// The reverse canEqual check keeps equals symmetric when a subclass overrides canEqual to
		// reject plain ImportLevelDto instances.
		if (!other.canEqual((Object) this))
			return false;
		// Two objects whose own fields all match still differ if the Model part reports them
		// unequal.
		if (!super.equals(o))
			return false;
		final Object this$id = this.getId();
		final Object other$id = other.getId();
		if (this$id == null ? other$id != null : !this$id.equals(other$id))
			return false;
		final Object this$objId = this.getObjId();
		final Object other$objId = other.getObjId();
		// Float.equals compares bit patterns, so 0.0f and -0.0f are unequal, while two NaN values
		// are equal.
		if (this$objId == null ? other$objId != null : !this$objId.equals(other$objId))
			return false;
		final Object this$koltseg = this.getKoltseg();
		final Object other$koltseg = other.getKoltseg();
		if (this$koltseg == null ? other$koltseg != null : !this$koltseg.equals(other$koltseg))
			return false;
		final Object this$suly = this.getSuly();
		final Object other$suly = other.getSuly();
		if (this$suly == null ? other$suly != null : !this$suly.equals(other$suly))
			return false;
		final Object this$tvMod = this.getTvMod();
		final Object other$tvMod = other.getTvMod();
		if (this$tvMod == null ? other$tvMod != null : !this$tvMod.equals(other$tvMod))
			return false;
		final Object this$tvVonalkodTipusa = this.getTvVonalkodTipusa();
		final Object other$tvVonalkodTipusa = other.getTvVonalkodTipusa();
		if (this$tvVonalkodTipusa == null ? other$tvVonalkodTipusa != null
				: !this$tvVonalkodTipusa.equals(other$tvVonalkodTipusa))
			return false;
		final Object this$ertekny = this.getErtekny();
		final Object other$ertekny = other.getErtekny();
		if (this$ertekny == null ? other$ertekny != null : !this$ertekny.equals(other$ertekny))
			return false;
		final Object this$uvErtek = this.getUvErtek();
		final Object other$uvErtek = other.getUvErtek();
		if (this$uvErtek == null ? other$uvErtek != null : !this$uvErtek.equals(other$uvErtek))
			return false;
		final Object this$receiverDepId = this.getReceiverDepId();
		final Object other$receiverDepId = other.getReceiverDepId();
		if (this$receiverDepId == null ? other$receiverDepId != null : !this$receiverDepId.equals(other$receiverDepId))
			return false;
		final Object this$senderDepId = this.getSenderDepId();
		final Object other$senderDepId = other.getSenderDepId();
		if (this$senderDepId == null ? other$senderDepId != null : !this$senderDepId.equals(other$senderDepId))
			return false;
		final Object this$idPortfolio = this.getIdPortfolio();
		final Object other$idPortfolio = other.getIdPortfolio();
		if (this$idPortfolio == null ? other$idPortfolio != null : !this$idPortfolio.equals(other$idPortfolio))
			return false;
		final Object this$error = this.getError();
		final Object other$error = other.getError();
		if (this$error == null ? other$error != null : !this$error.equals(other$error))
			return false;
		final Object this$nev = this.getNev();
		final Object other$nev = other.getNev();
		if (this$nev == null ? other$nev != null : !this$nev.equals(other$nev))
			return false;
		final Object this$telepules = this.getTelepules();
		final Object other$telepules = other.getTelepules();
		if (this$telepules == null ? other$telepules != null : !this$telepules.equals(other$telepules))
			return false;
		final Object this$orszagKod = this.getOrszagKod();
		final Object other$orszagKod = other.getOrszagKod();
		if (this$orszagKod == null ? other$orszagKod != null : !this$orszagKod.equals(other$orszagKod))
			return false;
		final Object this$cim = this.getCim();
		final Object other$cim = other.getCim();
		if (this$cim == null ? other$cim != null : !this$cim.equals(other$cim))
			return false;
		final Object this$irsz = this.getIrsz();
		final Object other$irsz = other.getIrsz();
		if (this$irsz == null ? other$irsz != null : !this$irsz.equals(other$irsz))
			return false;
		final Object this$iktatoszam = this.getIktatoszam();
		final Object other$iktatoszam = other.getIktatoszam();
		if (this$iktatoszam == null ? other$iktatoszam != null : !this$iktatoszam.equals(other$iktatoszam))
			return false;
		final Object this$ragszam = this.getRagszam();
		final Object other$ragszam = other.getRagszam();
		if (this$ragszam == null ? other$ragszam != null : !this$ragszam.equals(other$ragszam))
			return false;
		final Object this$szolgaltatasok = this.getSzolgaltatasok();
		final Object other$szolgaltatasok = other.getSzolgaltatasok();
		if (this$szolgaltatasok == null ? other$szolgaltatasok != null
				: !this$szolgaltatasok.equals(other$szolgaltatasok))
			return false;
		final Object this$koltseghelyKod = this.getKoltseghelyKod();
		final Object other$koltseghelyKod = other.getKoltseghelyKod();
		if (this$koltseghelyKod == null ? other$koltseghelyKod != null
				: !this$koltseghelyKod.equals(other$koltseghelyKod))
			return false;
		final Object this$rendeltetesiHely = this.getRendeltetesiHely();
		final Object other$rendeltetesiHely = other.getRendeltetesiHely();
		if (this$rendeltetesiHely == null ? other$rendeltetesiHely != null
				: !this$rendeltetesiHely.equals(other$rendeltetesiHely))
			return false;
		final Object this$kuldemenyTipus = this.getKuldemenyTipus();
		final Object other$kuldemenyTipus = other.getKuldemenyTipus();
		if (this$kuldemenyTipus == null ? other$kuldemenyTipus != null
				: !this$kuldemenyTipus.equals(other$kuldemenyTipus))
			return false;
		final Object this$meret = this.getMeret();
		final Object other$meret = other.getMeret();
		if (this$meret == null ? other$meret != null : !this$meret.equals(other$meret))
			return false;
		final Object this$ugyfelazonosito = this.getUgyfelazonosito();
		final Object other$ugyfelazonosito = other.getUgyfelazonosito();
		if (this$ugyfelazonosito == null ? other$ugyfelazonosito != null
				: !this$ugyfelazonosito.equals(other$ugyfelazonosito))
			return false;
		final Object this$kozteruletNeve = this.getKozteruletNeve();
		final Object other$kozteruletNeve = other.getKozteruletNeve();
		if (this$kozteruletNeve == null ? other$kozteruletNeve != null
				: !this$kozteruletNeve.equals(other$kozteruletNeve))
			return false;
		final Object this$kozteruletJelleg = this.getKozteruletJelleg();
		final Object other$kozteruletJelleg = other.getKozteruletJelleg();
		if (this$kozteruletJelleg == null ? other$kozteruletJelleg != null
				: !this$kozteruletJelleg.equals(other$kozteruletJelleg))
			return false;
		final Object this$hazszam = this.getHazszam();
		final Object other$hazszam = other.getHazszam();
		if (this$hazszam == null ? other$hazszam != null : !this$hazszam.equals(other$hazszam))
			return false;
		final Object this$epulet = this.getEpulet();
		final Object other$epulet = other.getEpulet();
		if (this$epulet == null ? other$epulet != null : !this$epulet.equals(other$epulet))
			return false;
		final Object this$lepcsohaz = this.getLepcsohaz();
		final Object other$lepcsohaz = other.getLepcsohaz();
		if (this$lepcsohaz == null ? other$lepcsohaz != null : !this$lepcsohaz.equals(other$lepcsohaz))
			return false;
		final Object this$emelet = this.getEmelet();
		final Object other$emelet = other.getEmelet();
		if (this$emelet == null ? other$emelet != null : !this$emelet.equals(other$emelet))
			return false;
		final Object this$ajto = this.getAjto();
		final Object other$ajto = other.getAjto();
		if (this$ajto == null ? other$ajto != null : !this$ajto.equals(other$ajto))
			return false;
		final Object this$postafiok = this.getPostafiok();
		final Object other$postafiok = other.getPostafiok();
		if (this$postafiok == null ? other$postafiok != null : !this$postafiok.equals(other$postafiok))
			return false;
		final Object this$cimId = this.getCimId();
		final Object other$cimId = other.getCimId();
		if (this$cimId == null ? other$cimId != null : !this$cimId.equals(other$cimId))
			return false;
		final Object this$tvOsszevont = this.getTvOsszevont();
		final Object other$tvOsszevont = other.getTvOsszevont();
		if (this$tvOsszevont == null ? other$tvOsszevont != null : !this$tvOsszevont.equals(other$tvOsszevont))
			return false;
		final Object this$tvSajatJelzes = this.getTvSajatJelzes();
		final Object other$tvSajatJelzes = other.getTvSajatJelzes();
		if (this$tvSajatJelzes == null ? other$tvSajatJelzes != null
				: !this$tvSajatJelzes.equals(other$tvSajatJelzes))
			return false;
		final Object this$tvVonalkod = this.getTvVonalkod();
		final Object other$tvVonalkod = other.getTvVonalkod();
		if (this$tvVonalkod == null ? other$tvVonalkod != null : !this$tvVonalkod.equals(other$tvVonalkod))
			return false;
		final Object this$tvHivIratSzama = this.getTvHivIratSzama();
		final Object other$tvHivIratSzama = other.getTvHivIratSzama();
		if (this$tvHivIratSzama == null ? other$tvHivIratSzama != null
				: !this$tvHivIratSzama.equals(other$tvHivIratSzama))
			return false;
		final Object this$tvHivIratFajta = this.getTvHivIratFajta();
		final Object other$tvHivIratFajta = other.getTvHivIratFajta();
		if (this$tvHivIratFajta == null ? other$tvHivIratFajta != null
				: !this$tvHivIratFajta.equals(other$tvHivIratFajta))
			return false;
		final Object this$tvHivErtesito = this.getTvHivErtesito();
		final Object other$tvHivErtesito = other.getTvHivErtesito();
		if (this$tvHivErtesito == null ? other$tvHivErtesito != null
				: !this$tvHivErtesito.equals(other$tvHivErtesito))
			return false;
		final Object this$uvLapId = this.getUvLapId();
		final Object other$uvLapId = other.getUvLapId();
		if (this$uvLapId == null ? other$uvLapId != null : !this$uvLapId.equals(other$uvLapId))
			return false;
		final Object this$epostEjelCsat = this.getEpostEjelCsat();
		final Object other$epostEjelCsat = other.getEpostEjelCsat();
		if (this$epostEjelCsat == null ? other$epostEjelCsat != null : !this$epostEjelCsat.equals(other$epostEjelCsat))
			return false;
		final Object this$epostErtCsat = this.getEpostErtCsat();
		final Object other$epostErtCsat = other.getEpostErtCsat();
		if (this$epostErtCsat == null ? other$epostErtCsat != null : !this$epostErtCsat.equals(other$epostErtCsat))
			return false;
		final Object this$epostErtcim = this.getEpostErtcim();
		final Object other$epostErtcim = other.getEpostErtcim();
		if (this$epostErtcim == null ? other$epostErtcim != null : !this$epostErtcim.equals(other$epostErtcim))
			return false;
		final Object this$feladojegyzek = this.getFeladojegyzek();
		final Object other$feladojegyzek = other.getFeladojegyzek();
		if (this$feladojegyzek == null ? other$feladojegyzek != null : !this$feladojegyzek.equals(other$feladojegyzek))
			return false;
		final Object this$targy = this.getTargy();
		final Object other$targy = other.getTargy();
		if (this$targy == null ? other$targy != null : !this$targy.equals(other$targy))
			return false;
		final Object this$megjegyzes = this.getMegjegyzes();
		final Object other$megjegyzes = other.getMegjegyzes();
		if (this$megjegyzes == null ? other$megjegyzes != null : !this$megjegyzes.equals(other$megjegyzes))
			return false;
		final Object this$adoazon = this.getAdoazon();
		final Object other$adoazon = other.getAdoazon();
		if (this$adoazon == null ? other$adoazon != null : !this$adoazon.equals(other$adoazon))
			return false;
		final Object this$pKod_1 = this.getPKod_1();
		final Object other$pKod_1 = other.getPKod_1();
		if (this$pKod_1 == null ? other$pKod_1 != null : !this$pKod_1.equals(other$pKod_1))
			return false;
		final Object this$pKod_2 = this.getPKod_2();
		final Object other$pKod_2 = other.getPKod_2();
		if (this$pKod_2 == null ? other$pKod_2 != null : !this$pKod_2.equals(other$pKod_2))
			return false;
		final Object this$senderDepCode = this.getSenderDepCode();
		final Object other$senderDepCode = other.getSenderDepCode();
		if (this$senderDepCode == null ? other$senderDepCode != null
				: !this$senderDepCode.equals(other$senderDepCode))
			return false;
		final Object this$receiverDepCode = this.getReceiverDepCode();
		final Object other$receiverDepCode = other.getReceiverDepCode();
		if (this$receiverDepCode == null ? other$receiverDepCode != null
				: !this$receiverDepCode.equals(other$receiverDepCode))
			return false;
		final Object this$receiverDepName = this.getReceiverDepName();
		final Object other$receiverDepName = other.getReceiverDepName();
		if (this$receiverDepName == null ? other$receiverDepName != null
				: !this$receiverDepName.equals(other$receiverDepName))
			return false;
		final Object this$senderDepName = this.getSenderDepName();
		final Object other$senderDepName = other.getSenderDepName();
		if (this$senderDepName == null ? other$senderDepName != null
				: !this$senderDepName.equals(other$senderDepName))
			return false;
		final Object this$feladoIktszam = this.getFeladoIktszam();
		final Object other$feladoIktszam = other.getFeladoIktszam();
		if (this$feladoIktszam == null ? other$feladoIktszam != null
				: !this$feladoIktszam.equals(other$feladoIktszam))
			return false;
		final Object this$docType = this.getDocType();
		final Object other$docType = other.getDocType();
		if (this$docType == null ? other$docType != null : !this$docType.equals(other$docType))
			return false;
		// Reached only when the superclass and every field here match.
		return true;
	}

	/**
	 * A subclass that adds state can override this to return false for other types, which makes
	 * equals fail in both directions.
	 */
	protected boolean canEqual(final Object other) {
		return other instanceof ImportLevelDto;
	}

	/**
	 * Combines the superclass hash with each field in the same set and order that equals compares,
	 * so objects that are equal always get the same hash.
	 */
	@Override
	public int hashCode() {
		// For each field the running result is multiplied by 59 and the field's hash added, with
		// 43 standing in for null. For example, starting from 1 with a null id gives 1*59+43 = 102
		// after the first field.
		final int PRIME = 59;
		// Starting from the superclass hash keeps this consistent with the super.equals check in
		// equals.
		int result = super.hashCode();
		final Object $id = this.getId();
		result = result * PRIME + ($id == null ? 43 : $id.hashCode());
		final Object $objId = this.getObjId();
		result = result * PRIME + ($objId == null ? 43 : $objId.hashCode());
		final Object $koltseg = this.getKoltseg();
		result = result * PRIME + ($koltseg == null ? 43 : $koltseg.hashCode());
		final Object $suly = this.getSuly();
		result = result * PRIME + ($suly == null ? 43 : $suly.hashCode());
		final Object $tvMod = this.getTvMod();
		result = result * PRIME + ($tvMod == null ? 43 : $tvMod.hashCode());
		final Object $tvVonalkodTipusa = this.getTvVonalkodTipusa();
		result = result * PRIME + ($tvVonalkodTipusa == null ? 43 : $tvVonalkodTipusa.hashCode());
		final Object $ertekny = this.getErtekny();
		result = result * PRIME + ($ertekny == null ? 43 : $ertekny.hashCode());
		final Object $uvErtek = this.getUvErtek();
		result = result * PRIME + ($uvErtek == null ? 43 : $uvErtek.hashCode());
		final Object $receiverDepId = this.getReceiverDepId();
		result = result * PRIME + ($receiverDepId == null ? 43 : $receiverDepId.hashCode());
		final Object $senderDepId = this.getSenderDepId();
		result = result * PRIME + ($senderDepId == null ? 43 : $senderDepId.hashCode());
		final Object $idPortfolio = this.getIdPortfolio();
		result = result * PRIME + ($idPortfolio == null ? 43 : $idPortfolio.hashCode());
		final Object $error = this.getError();
		result = result * PRIME + ($error == null ? 43 : $error.hashCode());
		final Object $nev = this.getNev();
		result = result * PRIME + ($nev == null ? 43 : $nev.hashCode());
		final Object $telepules = this.getTelepules();
		result = result * PRIME + ($telepules == null ? 43 : $telepules.hashCode());
		final Object $orszagKod = this.getOrszagKod();
		result = result * PRIME + ($orszagKod == null ? 43 : $orszagKod.hashCode());
		final Object $cim = this.getCim();
		result = result * PRIME + ($cim == null ? 43 : $cim.hashCode());
		final Object $irsz = this.getIrsz();
		result = result * PRIME + ($irsz == null ? 43 : $irsz.hashCode());
		final Object $iktatoszam = this.getIktatoszam();
		result = result * PRIME + ($iktatoszam == null ? 43 : $iktatoszam.hashCode());
		final Object $ragszam = this.getRagszam();
		result = result * PRIME + ($ragszam == null ? 43 : $ragszam.hashCode());
		final Object $szolgaltatasok = this.getSzolgaltatasok();
		result = result * PRIME + ($szolgaltatasok == null ? 43 : $szolgaltatasok.hashCode());
		final Object $koltseghelyKod = this.getKoltseghelyKod();
		result = result * PRIME + ($koltseghelyKod == null ? 43 : $koltseghelyKod.hashCode());
		final Object $rendeltetesiHely = this.getRendeltetesiHely();
		result = result * PRIME + ($rendeltetesiHely == null ? 43 : $rendeltetesiHely.hashCode());
		final Object $kuldemenyTipus = this.getKuldemenyTipus();
		result = result * PRIME + ($kuldemenyTipus == null ? 43 : $kuldemenyTipus.hashCode());
		final Object $meret = this.getMeret();
		result = result * PRIME + ($meret == null ? 43 : $meret.hashCode());
		final Object $ugyfelazonosito = this.getUgyfelazonosito();
		result = result * PRIME + ($ugyfelazonosito == null ? 43 : $ugyfelazonosito.hashCode());
		final Object $kozteruletNeve = this.getKozteruletNeve();
		result = result * PRIME + ($kozteruletNeve == null ? 43 : $kozteruletNeve.hashCode());
		final Object $kozteruletJelleg = this.getKozteruletJelleg();
		result = result * PRIME + ($kozteruletJelleg == null ? 43 : $kozteruletJelleg.hashCode());
		final Object $hazszam = this.getHazszam();
		result = result * PRIME + ($hazszam == null ? 43 : $hazszam.hashCode());
		final Object $epulet = this.getEpulet();
		result = result * PRIME + ($epulet == null ? 43 : $epulet.hashCode());
		final Object $lepcsohaz = this.getLepcsohaz();
		result = result * PRIME + ($lepcsohaz == null ? 43 : $lepcsohaz.hashCode());
		final Object $emelet = this.getEmelet();
		result = result * PRIME + ($emelet == null ? 43 : $emelet.hashCode());
		final Object $ajto = this.getAjto();
		result = result * PRIME + ($ajto == null ? 43 : $ajto.hashCode());
		final Object $postafiok = this.getPostafiok();
		result = result * PRIME + ($postafiok == null ? 43 : $postafiok.hashCode());
		final Object $cimId = this.getCimId();
		result = result * PRIME + ($cimId == null ? 43 : $cimId.hashCode());
		final Object $tvOsszevont = this.getTvOsszevont();
		result = result * PRIME + ($tvOsszevont == null ? 43 : $tvOsszevont.hashCode());
		final Object $tvSajatJelzes = this.getTvSajatJelzes();
		result = result * PRIME + ($tvSajatJelzes == null ? 43 : $tvSajatJelzes.hashCode());
		final Object $tvVonalkod = this.getTvVonalkod();
		result = result * PRIME + ($tvVonalkod == null ? 43 : $tvVonalkod.hashCode());
		final Object $tvHivIratSzama = this.getTvHivIratSzama();
		result = result * PRIME + ($tvHivIratSzama == null ? 43 : $tvHivIratSzama.hashCode());
		final Object $tvHivIratFajta = this.getTvHivIratFajta();
		result = result * PRIME + ($tvHivIratFajta == null ? 43 : $tvHivIratFajta.hashCode());
		final Object $tvHivErtesito = this.getTvHivErtesito();
		result = result * PRIME + ($tvHivErtesito == null ? 43 : $tvHivErtesito.hashCode());
		final Object $uvLapId = this.getUvLapId();
		result = result * PRIME + ($uvLapId == null ? 43 : $uvLapId.hashCode());
		final Object $epostEjelCsat = this.getEpostEjelCsat();
		result = result * PRIME + ($epostEjelCsat == null ? 43 : $epostEjelCsat.hashCode());
		final Object $epostErtCsat = this.getEpostErtCsat();
		result = result * PRIME + ($epostErtCsat == null ? 43 : $epostErtCsat.hashCode());
		final Object $epostErtcim = this.getEpostErtcim();
		result = result * PRIME + ($epostErtcim == null ? 43 : $epostErtcim.hashCode());
		final Object $feladojegyzek = this.getFeladojegyzek();
		result = result * PRIME + ($feladojegyzek == null ? 43 : $feladojegyzek.hashCode());
		final Object $targy = this.getTargy();
		result = result * PRIME + ($targy == null ? 43 : $targy.hashCode());
		final Object $megjegyzes = this.getMegjegyzes();
		result = result * PRIME + ($megjegyzes == null ? 43 : $megjegyzes.hashCode());
		final Object $adoazon = this.getAdoazon();
		result = result * PRIME + ($adoazon == null ? 43 : $adoazon.hashCode());
		final Object $pKod_1 = this.getPKod_1();
		result = result * PRIME + ($pKod_1 == null ? 43 : $pKod_1.hashCode());
		final Object $pKod_2 = this.getPKod_2();
		result = result * PRIME + ($pKod_2 == null ? 43 : $pKod_2.hashCode());
		final Object $senderDepCode = this.getSenderDepCode();
		result = result * PRIME + ($senderDepCode == null ? 43 : $senderDepCode.hashCode());
		final Object $receiverDepCode = this.getReceiverDepCode();
		result = result * PRIME + ($receiverDepCode == null ? 43 : $receiverDepCode.hashCode());
		final Object $receiverDepName = this.getReceiverDepName();
		result = result * PRIME + ($receiverDepName == null ? 43 : $receiverDepName.hashCode());
		final Object $senderDepName = this.getSenderDepName();
		result = result * PRIME + ($senderDepName == null ? 43 : $senderDepName.hashCode());
		final Object $feladoIktszam = this.getFeladoIktszam();
		result = result * PRIME + ($feladoIktszam == null ? 43 : $feladoIktszam.hashCode());
		final Object $docType = this.getDocType();
		result = result * PRIME + ($docType == null ? 43 : $docType.hashCode());
		// int overflow during the repeated multiplications simply wraps around, which is
		// acceptable for a hash value.
		return result;
	}
	
	
	
}
