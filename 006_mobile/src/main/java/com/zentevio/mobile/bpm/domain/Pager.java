/*
 * Query and paging state for work lists: uid, size, step, qty, offset, page, a list type from the
 * Type constants, a search type and key, an optional template ID, and a mode from the Mode
 * constants. Equality and hashing use tmplid only, so in a hashed collection pagers for the same
 * template replace one another, and all pagers with no template share one slot. The nested
 * ResultTmp, PagerTmp and GroupCountTmp form a chain from PagerTmp to ResultTmp to a list of
 * Long-named groups with numFound counts.
 */
package com.zentevio.mobile.bpm.domain;

import com.zentevio.mobile.util.JSONObjectAble;

import java.util.List;

public class Pager extends JSONObjectAble {

    private Long uid = 0L;

    /**
     * size starts at -1 while step starts at 30 and offset at 0; no code in this class derives one
     * of these from another.
     */
    private int size = -1;

    private int step = 30;

    private int qty = 0;

    private String type = null;
    
    /**
     * The search type defaults to the same "ALL" string as Type.ALL, while type itself starts
     * null.
     */
    private String srhtype = "ALL";
    
    private String srhkey = null;
    
    private int offset = 0;

    private int page = 1;
    
    /**
     * Starts null, so unless it is set, every fresh pager is equal to every other one under
     * equals.
     */
    private Long tmplid = null;
    
    /**
     * Defaults to Mode.LIST, so a pager reads as being in list mode until setMode is called.
     */
    private String mode = Mode.LIST;

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSrhtype() {
        return srhtype;
    }

    public void setSrhtype(String srhtype) {
        this.srhtype = srhtype;
    }

    public String getSrhkey() {
        return srhkey;
    }

    public void setSrhkey(String srhkey) {
        this.srhkey = srhkey;
    }

    public Long getTmplid() {
        return tmplid;
    }

    public void setTmplid(Long tmplid) {
        this.tmplid = tmplid;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }
    
    /**
     * String constants for the type field. Note that HANDLING stores "HDL", while HDLD stores
     * "HDLD", so the constant name and the stored text differ for HANDLING.
     */
    public static class Type {
        public static final String ALL = "ALL";
        
        public static final String SIGN = "SIGN";

        public static final String SIGNED = "SIGNED";
        
        public static final String PENDING = "PENDING";

        public static final String TERMINAL = "TERMINAL";
        
        public static final String COPY = "COPY";
        
        public static final String DRAFT = "DRAFT";
        
        public static final String BACK = "BACK";
        
        public static final String STATUS = "STATUS";

        public static final String OPENWORK = "OPENWORK";
        
        public static final String HDLD = "HDLD";
        
        public static final String HANDLING = "HDL";
    }
    
    /**
     * String constants for the mode field. LIST is the value a new Pager starts with.
     */
    public static class Mode {
        public static final String LIST = "LIST";
        
        public static final String TMPL = "TMPL";
        
        public static final String TMPL_LIST = "TMPL_LIST";
    }
    
    /**
     * Equal when tmplid matches; all other fields are ignored. tmplid starts null; two pagers
     * whose tmplid are both null are equal, and only one null gives false.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Pager)) {
            return false;
        }
        Long other = ((Pager)obj).getTmplid();
        return other == null ? this.tmplid == null : other.equals(this.tmplid);
    }

    @Override
    public int hashCode() {
        // A null tmplid hashes to 0, which matches equals treating two null tmplids as equal.
        return tmplid == null ? 0 : tmplid.hashCode();
    }
    
    /**
     * Holds a total group count, starting at 0, and the per-group counts, starting null.
     */
    public static class ResultTmp {
        private Integer totalGroup = 0;
        
        private List<GroupCountTmp> groupCounts = null;
        
        public Integer getTotalGroup() {
            return totalGroup;
        }

        public void setTotalGroup(Integer totalGroup) {
            this.totalGroup = totalGroup;
        }

        public List<GroupCountTmp> getGroupCounts() {
            return groupCounts;
        }

        public void setGroupCounts(List<GroupCountTmp> groupCounts) {
            this.groupCounts = groupCounts;
        }
    }
    
    /**
     * Outer wrapper whose only content is a ResultTmp; result starts null, so callers must check
     * it before reading counts.
     */
    public static class PagerTmp {
        private ResultTmp result;

        public ResultTmp getResult() {
            return result;
        }

        public void setResult(ResultTmp result) {
            this.result = result;
        }
    }
    
    /**
     * One group identified by a Long name, which starts at 0L, together with its numFound count.
     */
    public static class GroupCountTmp {
        private Long name = 0L;
        
        private Integer numFound = 0;
        
        public Long getName() {
            return name;
        }

        public void setName(Long name) {
            this.name = name;
        }

        public Integer getNumFound() {
            return numFound;
        }

        public void setNumFound(Integer numFound) {
            this.numFound = numFound;
        }
        
        @Override
        public boolean equals(Object obj) {
            // Two groups are equal when their names match by Long.equals, and numFound is ignored.
            // The other object's name must be non-null, because equals is called on it.
            return obj == this || 
                    (obj instanceof GroupCountTmp && ((GroupCountTmp)obj).getName().equals(this.getName()));
        }
    }
}
