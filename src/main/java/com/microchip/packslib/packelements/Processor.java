/*
 * Immutable value object that serves a processor's attributes through IProcessor and is filled in
 * by the nested ProcessorBuilder. Callers set any subset of attributes on the builder with chained
 * calls and then call build. build passes the builder to the private constructor, which copies
 * each builder field into a final field. Nothing is validated or defaulted, so any attribute left
 * unset reads back as null, including the two Integer attributes.
 */
package com.microchip.packslib.packelements;

import com.microchip.packslib.IProcessor;

public class Processor implements IProcessor {

    private final String dcore;
    private final String dfpu;
    private final String dmpu;
    private final String dtz;
    private final String ddsp;
    private final String dendian;
    private final String pname;

    /**
     * Boxed Integer rather than int, so an absent value stays null instead of becoming 0; a caller
     * that unboxes a null result gets a NullPointerException.
     */
    private final Integer dclock;
    private final Integer punits;
    private final String dcoreVersion;

    @Override
    public String getDcore() {
        return dcore;
    }

    @Override
    public String getDfpu() {
        return dfpu;
    }

    @Override
    public String getDmpu() {
        return dmpu;
    }

    @Override
    public String getDtz() {
        return dtz;
    }

    @Override
    public String getDdsp() {
        return ddsp;
    }

    @Override
    public String getDendian() {
        return dendian;
    }

    @Override
    public String getPname() {
        return pname;
    }

    @Override
    public Integer getDclock() {
        return dclock;
    }

    @Override
    public String getDcoreVersion() {
        return dcoreVersion;
    }

    @Override
    public Integer getPunits() {
        return punits;
    }

    /**
     * Private, so instances come only from ProcessorBuilder.build. Because every value is copied
     * here, later setter calls on the same builder do not change a Processor already built.
     */
    private Processor(ProcessorBuilder builder) {
        this.dcore = builder.dcore;
        this.dfpu = builder.dfpu;
        this.dmpu = builder.dmpu;
        this.dtz = builder.dtz;
        this.ddsp = builder.ddsp;
        this.dendian = builder.dendian;
        this.pname = builder.pname;
        this.dclock = builder.dclock;
        this.punits = builder.punits;
        this.dcoreVersion = builder.dcoreVersion;
    }
    
    /**
     * Mutable builder whose fields all start null. Each setter returns the builder itself so calls
     * can be chained, and a second call to the same setter overwrites the first value.
     */
    public static class ProcessorBuilder{
        private String dcore; 
        private String dfpu;
        private String dmpu;
        private String dtz;
        private String ddsp;
        private String dendian;
        private String pname;
        private Integer dclock;
        private Integer punits;
        private String dcoreVersion;
        
        public ProcessorBuilder dcore(String dcore){
            this.dcore = dcore;
            return this;
        }
        
        public ProcessorBuilder dfpu(String dfpu){
            this.dfpu = dfpu;
            return this;
        }
        
        public ProcessorBuilder dmpu(String dmpu){
            this.dmpu = dmpu;
            return this;
        }
        
        public ProcessorBuilder dtz(String dtz){
            this.dtz = dtz;
            return this;
        }
        
        public ProcessorBuilder ddsp(String ddsp){
            this.ddsp = ddsp;
            return this;
        }
        
        public ProcessorBuilder dendian(String dendian){
            this.dendian = dendian;
            return this;
        }
        
        public ProcessorBuilder pname(String pname){
            this.pname = pname;
            return this;
        }
        
        public ProcessorBuilder dclock(Integer dclock){
            this.dclock = dclock;
            return this;
        }
        
        public ProcessorBuilder punits(Integer punits){
            this.punits = punits;
            return this;
        }
        
        public ProcessorBuilder dcoreVersion(String dcoreVersion){
            this.dcoreVersion = dcoreVersion;
            return this;
        }
        
        /**
         * Does not reset the builder and may be called more than once; each call yields a new
         * Processor with the builder's current values.
         */
        public Processor build(){
            return new Processor(this);
        }
    }
}
