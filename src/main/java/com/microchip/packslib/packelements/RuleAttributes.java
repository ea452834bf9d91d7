/*
 * Immutable bag of sixteen optional string attributes, built only through RuleAttributesBuilder.
 * Callers chain setter calls for the attributes they need and then call build. build passes the
 * builder to the private constructor, which copies each value into a final field. No attribute is
 * validated, defaulted or required, so any attribute never set reads back as null. Unlike the
 * other element classes here, it implements no interface and is used through its own getters.
 */
package com.microchip.packslib.packelements;

public class RuleAttributes {
    /**
     * Seven of these names (pname, dcore, dfpu, dmpu, dtz, ddsp, dendian) match string attributes
     * of Processor. dfamily, dsubFamily, dvariant, dvendor, dname, dsecure and the three
     * t-prefixed attributes have no counterpart there.
     */
    private final String dfamily;
    private final String dsubFamily;
    private final String dvariant;
    private final String dvendor;
    private final String dname;
    private final String pname;
    private final String dcore;
    private final String dfpu;
    private final String dmpu;
    private final String dtz;
    private final String dsecure;
    private final String ddsp;
    private final String dendian;
    private final String tcompiler;
    private final String toptions;
    private final String toutput;
    
    /**
     * Each getter returns the stored value unchanged, including null for attributes the builder
     * never received.
     */
    public String getDfamily() {
        return dfamily;
    }

    public String getDsubFamily() {
        return dsubFamily;
    }

    public String getDvariant() {
        return dvariant;
    }

    public String getDvendor() {
        return dvendor;
    }

    public String getDname() {
        return dname;
    }
    
    public String getPname() {
        return pname;
    }
    
    public String getDcore() {
        return dcore;
    }

    public String getDfpu() {
        return dfpu;
    }

    public String getDmpu() {
        return dmpu;
    }

    public String getDtz() {
        return dtz;
    }

    public String getDsecure() {
        return dsecure;
    }

    public String getDdsp() {
        return ddsp;
    }

    public String getDendian() {
        return dendian;
    }

    public String getTcompiler() {
        return tcompiler;
    }

    public String getToptions() {
        return toptions;
    }

    public String getToutput() {
        return toutput;
    }

    /**
     * Private, so instances exist only through RuleAttributesBuilder.build. Since every field is a
     * String, the copied values cannot be altered later through the builder or any other
     * reference.
     */
    private RuleAttributes(RuleAttributesBuilder builder){
        this.dfamily = builder.dfamily;
        this.dsubFamily = builder.dsubFamily;
        this.dvariant = builder.dvariant;
        this.dvendor = builder.dvendor;
        this.dname = builder.dname;
        this.pname = builder.pname;
        this.dcore = builder.dcore;
        this.dfpu = builder.dfpu;
        this.dmpu = builder.dmpu;
        this.dtz = builder.dtz;
        this.dsecure = builder.dsecure;
        this.ddsp = builder.ddsp;
        this.dendian = builder.dendian;
        this.tcompiler = builder.tcompiler;
        this.toptions = builder.toptions;
        this.toutput = builder.toutput;
    }
    
    /**
     * Mutable builder whose sixteen fields all start null. Each setter stores its argument,
     * overwriting any earlier value, and returns the same builder so calls chain. For example, new
     * RuleAttributesBuilder().dname(x).dcore(y).build() yields an object with those two attributes
     * set and the other fourteen null.
     */
    public static class RuleAttributesBuilder{
        private String dfamily;
        private String dsubFamily;
        private String dvariant;
        private String dvendor;
        private String dname;
        private String pname;
        private String dcore;
        private String dfpu;
        private String dmpu;
        private String dtz;
        private String dsecure;
        private String ddsp;
        private String dendian;
        private String tcompiler;
        private String toptions;
        private String toutput;
        
        public RuleAttributesBuilder dfamily(String dfamily){
            this.dfamily = dfamily;
            return this;
        }
        
        public RuleAttributesBuilder dsubFamily(String dsubFamily ){
            this.dsubFamily = dsubFamily;
            return this;
        }
        
        public RuleAttributesBuilder dvariant(String dvariant){
            this.dvariant = dvariant;
            return this;
        }
        
        public RuleAttributesBuilder dvendor(String dvendor){
            this.dvendor = dvendor;
            return this;
        }
        
        public RuleAttributesBuilder dname(String dname){
            this.dname = dname;
            return this;
        }
        
        public RuleAttributesBuilder pname(String pname){
            this.pname = pname;
            return this;
        }
        
        public RuleAttributesBuilder dcore(String dcore){
            this.dcore = dcore;
            return this;
        }
        
        public RuleAttributesBuilder dfpu(String dfpu){
            this.dfpu = dfpu;
            return this;
        }
        
        public RuleAttributesBuilder dmpu(String dmpu){
            this.dmpu = dmpu;
            return this;
        }
        
        public RuleAttributesBuilder dtz(String dtz){
            this.dtz = dtz;
            return this;
        }
        
        public RuleAttributesBuilder dsecure(String dsecure){
            this.dsecure = dsecure;
            return this;
        }
        
        public RuleAttributesBuilder ddsp(String ddsp){
            this.ddsp = ddsp;
            return this;
        }
        
        public RuleAttributesBuilder dendian(String dendian){
            this.dendian = dendian;
            return this;
        }
        
        public RuleAttributesBuilder tcompiler(String tcompiler){
            this.tcompiler = tcompiler;
            return this;
        }
        
        public RuleAttributesBuilder toptions(String toptions){
            this.toptions = toptions;
            return this;
        }
        
        public RuleAttributesBuilder toutput(String toutput){
            this.toutput = toutput;
            return this;
        }
        
        /**
         * Does not reset the builder. Calling build again after more setters gives a second object
         * with the new values, while the first keeps the old ones.
         */
        public RuleAttributes build(){
            return new RuleAttributes(this);
        }
    }
}
