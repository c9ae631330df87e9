/*
 * Holds the parameters for one import request as a mutable bean with no logic of its own: CSV
 * text, user, department, portfolio and other ids, Base64 upload and header-alias content, and a
 * task id. The no-argument constructor sets both deletion-related flags to true and leaves every
 * other field null, so callers read unset values as null.
 */
package hu.briletix.winpa.service.businesslogic.importer.level;

import lombok.Data;

/**
 * With the accessors written out, Lombok adds only equals, hashCode and toString, which cover all
 * thirteen fields.
 */
@Data
public class ImportLevelReq {
    private String csvFile;
    private Integer idUser;
    private Integer idDepart;
    private Integer idFeladojegyzek;
    /**
     * Being a boxed Boolean, the accessors use the get prefix, as in getIsClientSendTheRequest,
     * and the value stays null until set.
     */
    private Boolean isClientSendTheRequest;
    private String postaIrsz;
    private Boolean deleteItemsByUserIdBeforeImport;
    private Boolean keepWhereObjIdIsNotNull;
    private Integer idPortfolio;
    /**
     * The class stores the Base64 text as received and performs no decoding or validation of it.
     */
    private String uploadFileBase64Content;
    private String uploadFileName;
    private String headerAliasBase64Content;
    private String taskId;

    /**
     * Declaring this constructor stops Lombok from generating one, so these defaults apply to
     * every instance built through it.
     */
    public ImportLevelReq() {
        super();
        // Both flags go through their setters, so each starts as true until a caller replaces it.
        this.setDeleteItemsByUserIdBeforeImport(true);
        this.setKeepWhereObjIdIsNotNull(true);
    }

    public String getCsvFile() {
        return csvFile;
    }

    public Integer getIdUser() {
        return idUser;
    }

    public Integer getIdDepart() {
        return idDepart;
    }

    public Integer getIdFeladojegyzek() {
        return idFeladojegyzek;
    }

    public Boolean getIsClientSendTheRequest() {
        return isClientSendTheRequest;
    }

    public String getPostaIrsz() {
        return postaIrsz;
    }

    public Boolean getDeleteItemsByUserIdBeforeImport() {
        return deleteItemsByUserIdBeforeImport;
    }

    public Boolean getKeepWhereObjIdIsNotNull() {
        return keepWhereObjIdIsNotNull;
    }

    public Integer getIdPortfolio() {
        return idPortfolio;
    }

    public String getUploadFileBase64Content() {
        return uploadFileBase64Content;
    }

    public String getUploadFileName() {
        return uploadFileName;
    }

    public String getHeaderAliasBase64Content() {
        return headerAliasBase64Content;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setCsvFile(final String csvFile) {
        this.csvFile = csvFile;
    }

    public void setIdUser(final Integer idUser) {
        this.idUser = idUser;
    }

    public void setIdDepart(final Integer idDepart) {
        this.idDepart = idDepart;
    }

    public void setIdFeladojegyzek(final Integer idFeladojegyzek) {
        this.idFeladojegyzek = idFeladojegyzek;
    }

    public void setIsClientSendTheRequest(final Boolean isClientSendTheRequest) {
        this.isClientSendTheRequest = isClientSendTheRequest;
    }

    public void setPostaIrsz(final String postaIrsz) {
        this.postaIrsz = postaIrsz;
    }

    /**
     * Passing null here replaces the constructor's true default with null rather than with false.
     */
    public void setDeleteItemsByUserIdBeforeImport(final Boolean deleteItemsByUserIdBeforeImport) {
        this.deleteItemsByUserIdBeforeImport = deleteItemsByUserIdBeforeImport;
    }

    public void setKeepWhereObjIdIsNotNull(final Boolean keepWhereObjIdIsNotNull) {
        this.keepWhereObjIdIsNotNull = keepWhereObjIdIsNotNull;
    }

    public void setIdPortfolio(final Integer idPortfolio) {
        this.idPortfolio = idPortfolio;
    }

    public void setUploadFileBase64Content(final String uploadFileBase64Content) {
        this.uploadFileBase64Content = uploadFileBase64Content;
    }

    public void setUploadFileName(final String uploadFileName) {
        this.uploadFileName = uploadFileName;
    }

    public void setHeaderAliasBase64Content(final String headerAliasBase64Content) {
        this.headerAliasBase64Content = headerAliasBase64Content;
    }

    /**
     * The task id has no default and remains null unless assigned.
     */
    public void setTaskId(final String taskId) {
        this.taskId = taskId;
    }
}
