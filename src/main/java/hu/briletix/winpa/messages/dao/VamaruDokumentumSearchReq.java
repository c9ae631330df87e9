/*
 * Holds the optional filter values id, idFranking, dokNev and engedelySzama for a search, on top
 * of the state inherited from SearchRequest. A request can come from the builder, from the
 * four-argument constructor, or from the no-argument constructor followed by setters. Any field
 * that is never set stays null. equals and hashCode combine the inherited part with all four
 * fields, so two requests match only when the SearchRequest part and every field agree, nulls
 * included.
 */
package hu.briletix.winpa.messages.dao;

public class VamaruDokumentumSearchReq extends SearchRequest {
	/**
	 * These fields are package-private, so classes in this package can read and write them without
	 * the accessors; each starts as null until set.
	 */
	Integer id;
    Integer idFranking;
    String dokNev;
    String engedelySzama;

    /**
     * Each call returns a new builder with every field null. The builder's constructor is
     * package-private, so code in other packages must start here.
     */
    public static VamaruDokumentumSearchReqBuilder builder(){
		return new VamaruDokumentumSearchReqBuilder();
	}

    public Integer getId(){
        return id;
    }

    public Integer getIdFranking(){
        return idFranking;
    }

    public String getDokNev(){
        return dokNev;
    }

    public String getEngedelySzama(){
        return engedelySzama;
    }

    public void setId(final Integer id) {
        this.id = id;
    }

    public void setIdFranking(final Integer idFranking) {
        this.idFranking = idFranking;
    }

    public void setDokNev(final String dokNev) {
        this.dokNev = dokNev;
    }

    public void setEngedelySzama(final String engedelySzama) {
        this.engedelySzama = engedelySzama;
    }

    @Override
    public String toString() {
        // Reads through the getters, so a subclass overriding them changes this text; inherited
        // SearchRequest state is not printed.
        return "VamaruDokumentumSearchReq(id=" + this.getId() + ", idFranking=" + this.getIdFranking() + ", dokNev=" + this.getDokNev() + ", engedelySzama=" + this.getEngedelySzama() + ")";
    }

    public VamaruDokumentumSearchReq(final Integer id, final Integer idFranking, final String dokNev, final String engedelySzama) {
        this.id = id;
        this.idFranking = idFranking;
        this.dokNev = dokNev;
        this.engedelySzama = engedelySzama;
    }

    public VamaruDokumentumSearchReq() {
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof VamaruDokumentumSearchReq other)) {
            return false;
        }
        if (!other.canEqual(this)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        Object this$id = this.getId();
        Object other$id = other.getId();
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) {
            return false;
        }
        Object this$idFranking = this.getIdFranking();
        Object other$idFranking = other.getIdFranking();
        if (this$idFranking == null ? other$idFranking != null : !this$idFranking.equals(other$idFranking)) {
            return false;
        }
        Object this$dokNev = this.getDokNev();
        Object other$dokNev = other.getDokNev();
        if (this$dokNev == null ? other$dokNev != null : !this$dokNev.equals(other$dokNev)) {
            return false;
        }
        Object this$engedelySzama = this.getEngedelySzama();
        Object other$engedelySzama = other.getEngedelySzama();
        if (this$engedelySzama == null ? other$engedelySzama != null : !this$engedelySzama.equals(other$engedelySzama)) {
            return false;
        }
        return true;
    }

    @Override
    protected boolean canEqual(final Object other) {
        return other instanceof VamaruDokumentumSearchReq;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        Object $id = this.getId();
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        Object $idFranking = this.getIdFranking();
        result = result * PRIME + ($idFranking == null ? 43 : $idFranking.hashCode());
        Object $dokNev = this.getDokNev();
        result = result * PRIME + ($dokNev == null ? 43 : $dokNev.hashCode());
        Object $engedelySzama = this.getEngedelySzama();
        result = result * PRIME + ($engedelySzama == null ? 43 : $engedelySzama.hashCode());
        return result;
    }

    @java.lang.SuppressWarnings("all")
    public static class VamaruDokumentumSearchReqBuilder {
        @java.lang.SuppressWarnings("all")
        private Integer id;
        @java.lang.SuppressWarnings("all")
        private Integer idFranking;
        @java.lang.SuppressWarnings("all")
        private String dokNev;
        @java.lang.SuppressWarnings("all")
        private String engedelySzama;

        @java.lang.SuppressWarnings("all")
        VamaruDokumentumSearchReqBuilder() {
        }

        @java.lang.SuppressWarnings("all")
        public VamaruDokumentumSearchReqBuilder id(final Integer id) {
            this.id = id;
            return this;
        }

        @java.lang.SuppressWarnings("all")
        public VamaruDokumentumSearchReqBuilder idFranking(final Integer idFranking) {
            this.idFranking = idFranking;
            return this;
        }

        @java.lang.SuppressWarnings("all")
        public VamaruDokumentumSearchReqBuilder dokNev(final String dokNev) {
            this.dokNev = dokNev;
            return this;
        }

        @java.lang.SuppressWarnings("all")
        public VamaruDokumentumSearchReqBuilder engedelySzama(final String engedelySzama) {
            this.engedelySzama = engedelySzama;
            return this;
        }

        @java.lang.SuppressWarnings("all")
        public VamaruDokumentumSearchReq build() {
            return new VamaruDokumentumSearchReq(this.id, this.idFranking, this.dokNev, this.engedelySzama);
        }

        @java.lang.Override
        @java.lang.SuppressWarnings("all")
        public java.lang.String toString() {
            return "VamaruDokumentumSearchReq.VamaruDokumentumSearchReqBuilder(id=" + this.id + ", idFranking=" + this.idFranking + ", dokNev=" + this.dokNev + ", engedelySzama=" + this.engedelySzama + ")";
        }
    }
}
