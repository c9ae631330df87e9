/*
 * Carries the filter values id, idFranking and aruNev for a search, alongside the state inherited
 * from SearchRequest. A request can be made through builder() and build(), through the
 * three-argument constructor, or empty and then filled by setters; any unset field is null.
 * Equality and hashing cover the inherited part plus all three fields. As with any key whose hash
 * depends on mutable fields, a request stored in a hash-based set or map must not be changed while
 * it is stored.
 */
package hu.briletix.winpa.messages.dao;

public class VamaruVamadatSearchReq extends SearchRequest {
    Integer id;
    Integer idFranking;
    String aruNev;

    /**
     * Entry point for code outside this package, since the builder's constructor is
     * package-private.
     */
    public static VamaruVamadatSearchReqBuilder builder(){
		return new VamaruVamadatSearchReqBuilder();
	}

    public Integer getId(){
        return id;
    }

    public Integer getIdFranking(){
        return idFranking;
    }

    public String getAruNev(){
        return aruNev;
    }

    public void setId(final Integer id) {
        this.id = id;
    }

    public void setIdFranking(final Integer idFranking) {
        this.idFranking = idFranking;
    }

    public void setAruNev(final String aruNev) {
        this.aruNev = aruNev;
    }

    @Override
    public String toString() {
        return "VamaruVamadatSearchReq(id=" + this.getId() + ", idFranking=" + this.getIdFranking() + ", aruNev=" + this.getAruNev() + ")";
    }

    public VamaruVamadatSearchReq(final Integer id, final Integer idFranking, final String aruNev) {
        this.id = id;
        this.idFranking = idFranking;
        this.aruNev = aruNev;
    }

    /**
     * Leaves all three fields null for callers that fill them through the setters.
     */
    public VamaruVamadatSearchReq() {
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof VamaruVamadatSearchReq other)) {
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
        Object this$aruNev = this.getAruNev();
        Object other$aruNev = other.getAruNev();
        if (this$aruNev == null ? other$aruNev != null : !this$aruNev.equals(other$aruNev)) {
            return false;
        }
        return true;
    }

    @Override
    protected boolean canEqual(final Object other) {
        return other instanceof VamaruVamadatSearchReq;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        Object $id = this.getId();
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        Object $idFranking = this.getIdFranking();
        result = result * PRIME + ($idFranking == null ? 43 : $idFranking.hashCode());
        Object $aruNev = this.getAruNev();
        result = result * PRIME + ($aruNev == null ? 43 : $aruNev.hashCode());
        return result;
    }

    @java.lang.SuppressWarnings("all")
    public static class VamaruVamadatSearchReqBuilder {
        @java.lang.SuppressWarnings("all")
        private Integer id;
        @java.lang.SuppressWarnings("all")
        private Integer idFranking;
        @java.lang.SuppressWarnings("all")
        private String aruNev;

        @java.lang.SuppressWarnings("all")
        VamaruVamadatSearchReqBuilder() {
        }

        @java.lang.SuppressWarnings("all")
        public VamaruVamadatSearchReqBuilder id(final Integer id) {
            this.id = id;
            return this;
        }

        @java.lang.SuppressWarnings("all")
        public VamaruVamadatSearchReqBuilder idFranking(final Integer idFranking) {
            this.idFranking = idFranking;
            return this;
        }

        @java.lang.SuppressWarnings("all")
        public VamaruVamadatSearchReqBuilder aruNev(final String aruNev) {
            this.aruNev = aruNev;
            return this;
        }

        @java.lang.SuppressWarnings("all")
        public VamaruVamadatSearchReq build() {
            // Fields never set on the builder reach the constructor as null.
            return new VamaruVamadatSearchReq(this.id, this.idFranking, this.aruNev);
        }

        @java.lang.Override
        @java.lang.SuppressWarnings("all")
        public java.lang.String toString() {
            return "VamaruVamadatSearchReq.VamaruVamadatSearchReqBuilder(id=" + this.id + ", idFranking=" + this.idFranking + ", aruNev=" + this.aruNev + ")";
        }
    }
}
