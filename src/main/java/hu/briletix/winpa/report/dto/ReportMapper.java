/*
 * Declares the MyBatis mapper queries behind the reports: each method runs the mapped statement of
 * the same name, and MyBatis builds the returned list from the result rows. Date-range methods
 * take separate arguments, while the others take one request object whose properties the statement
 * reads by name.
 */
package hu.briletix.winpa.report.dto;

import hu.briletix.winpa.messages.dao.PeriodSearchReq;
import hu.briletix.winpa.report.messages.AllDepartmentsSearchReq;
import hu.briletix.winpa.report.messages.OneDepartmentSearchReq;
import hu.briletix.winpa.report.messages.ReportReq;
import hu.briletix.winpa.report.messages.TertiNyomonkovetesSearchReq;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface ReportMapper {

    List<KimenoSimaAjanlottTertiveveny> getKimenoSimaAjanlottTertivevenyesLevelek(Date startDate, Date endDate);

    List<BejovoBelsoDarabszam> getBejovoBelsoDarabszam(Date startDate, Date endDate);

    List<BejovoBelsoDarabszam> getBejovoBelsoDarabszamKoltseghelyenkent(Date startDate, Date endDate, String[] koltseghelyek, Integer tipus);

    List<KimenoSimaAjanlottTertiveveny> getKimenoKoltseghelyenkent(Date startDate, Date endDate, String[] koltseghelyek, Integer tipus);

    List<Depart> getDeparts(Integer divisionId);

    List<Division> getDivisions();

    List<KimenoKulfoldiBelfoldiNormalAjanlottTerti> getKimenoKulfoldiBelfoldiNormalAjanlottTerti(ReportReq request);

    List<DivisionSum> divisionSumsByPeriod(PeriodSearchReq request);

    List<KuldemenyDetail> oneDepartmentDetailsByPeriod(OneDepartmentSearchReq request);

    List<DepartmentSum> allDepartmentsSumsByPeriod(AllDepartmentsSearchReq request);

    List<TypeSum> sumsByTypes(PeriodSearchReq request);

    List<Tertiveveny> tertivevenyek(TertiNyomonkovetesSearchReq request);

}
