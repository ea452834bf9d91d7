/*
 * Holds the attributes of one component element as final fields. Because the constructor is
 * private, instances can only come from the nested ComponentAttributesBuilder. The builder takes
 * cclass, cgroup and cversion up front and the optional attributes through chained setters that
 * each return the builder. build copies every builder field into a new instance, so later builder
 * calls don't change objects already built. String attributes that are never set stay null, and
 * maxInstances stays 0.
 */
package com.microchip.packslib.packelements;

/**
 * Class used to store the attributes of a component element in a pdsc file.
 *
 */
public class ComponentAttributes {

    private final String cclass;
    private final String cgroup;
    private final String cversion;
    private final String condition;
    private final String cvendor;
    private final String csub;
    private final String cvariant;
    private final String capiVersion;
    private final int maxInstances;
    private final String cbundle;

    public String getCclass() {
        return cclass;
    }

    public String getCgroup() {
        return cgroup;
    }

    public String getCversion() {
        return cversion;
    }

    public String getCondition() {
        return condition;
    }

    public String getCvendor() {
        return cvendor;
    }

    public String getCsub() {
        return csub;
    }

    public String getCvariant() {
        return cvariant;
    }

    public String getCapiVersion() {
        return capiVersion;
    }

    public int getMaxInstances() {
        return maxInstances;
    }

    public String getCbundle() {
        return cbundle;
    }

    /**
     * Checks if the component is missing all attributes besides the condition attribute.
     *
     * @return True if all component attributes besides the condition attribute are missing
     */
    public boolean isMissingConditionAttributes() {
        // Neither condition nor maxInstances takes part in this check. For example, a builder
        // created with three nulls and given only condition("c1") and maxInstances(4) yields true.
        // Adding any non-null value such as cvendor("v") makes it false.
        return cclass == null && cgroup == null && cversion == null && cvendor == null
                && csub == null && cvariant == null && capiVersion == null
                && cbundle == null;
    }

    /**
     * Private constructor to force usage of builder
     *
     * @param builder - The component attribute builder
     */
    private ComponentAttributes(ComponentAttributesBuilder builder) {
        cclass = builder.cclass;
        cgroup = builder.cgroup;
        cversion = builder.cversion;
        condition = builder.condition;
        cvendor = builder.cvendor;
        csub = builder.csub;
        cvariant = builder.cvariant;
        capiVersion = builder.capiVersion;
        maxInstances = builder.maxInstances;
        cbundle = builder.cbundle;
    }

    public static class ComponentAttributesBuilder {

        // Required attributes
        private final String cclass;
        private final String cgroup;
        private final String cversion;

        // Optional attributes
        private String condition;
        private String cvendor;
        private String csub;
        private String cvariant;
        private String capiVersion;
        /**
         * An int, so it defaults to 0 rather than null when maxInstances is never called.
         */
        private int maxInstances;
        private String cbundle;

        /**
         * Despite the "Required" label, nulls are stored without any check, which is how an object
         * carrying only a condition can be built.
         */
        public ComponentAttributesBuilder(String cclass, String cgroup, String cversion) {
            this.cclass = cclass;
            this.cgroup = cgroup;
            this.cversion = cversion;
        }

        public ComponentAttributesBuilder condition(String condition) {
            this.condition = condition;
            return this;
        }

        public ComponentAttributesBuilder cvendor(String cvendor) {
            this.cvendor = cvendor;
            return this;
        }

        public ComponentAttributesBuilder csub(String csub) {
            this.csub = csub;
            return this;
        }

        public ComponentAttributesBuilder cvariant(String cvariant) {
            this.cvariant = cvariant;
            return this;
        }

        public ComponentAttributesBuilder capiVersion(String capiVersion) {
            this.capiVersion = capiVersion;
            return this;
        }

        public ComponentAttributesBuilder maxInstances(int maxInstances) {
            this.maxInstances = maxInstances;
            return this;
        }

        public ComponentAttributesBuilder cbundle(String cbundle) {
            this.cbundle = cbundle;
            return this;
        }

        /**
         * Builds a ComponentAttributeObject with specified attributes
         *
         * @return - The component attribute object
         */
        public ComponentAttributes build() {
            // Each call creates a separate object from the builder's current values, so one
            // builder can produce several instances, and changes made between calls only affect
            // later ones.
            return new ComponentAttributes(this);
        }

    }

}
