/*
 * Immutable description of one project component, exposed as IProjectComponent and built through
 * ProjectComponentBuilder. The builder collects eight string attributes and a list of
 * ProjectComponentTemplate objects. build passes the builder to the private constructor, which
 * copies each value into a final field. Unset attributes read back as null, and the template list
 * is held by reference rather than copied.
 */
package com.microchip.packslib.packelements;

import com.microchip.packslib.IProjectComponent;
import com.microchip.packslib.IProjectComponentTemplate;

import java.util.ArrayList;
import java.util.List;

public class ProjectComponent implements IProjectComponent{

    private final String cvendor;
    private final String cclass; 
    private final String cgroup;
    private final String csub;
    private final String cvariant;
    private final String cversion;
    private final String capiVersion;
    private final String condition;
    /**
     * Holds the concrete template type; getTemplateList converts it to the interface type on each
     * read.
     */
    private final List<ProjectComponentTemplate> templateContextList;

    @Override
    public String getCvendor() {
        return cvendor;
    }

    @Override
    public String getCclass() {
        return cclass;
    }

    @Override
    public String getCgroup() {
        return cgroup;
    }

    @Override
    public String getCsub() {
        return csub;
    }

    @Override
    public String getCvariant() {
        return cvariant;
    }

    @Override
    public String getCversion() {
        return cversion;
    }

    @Override
    public String getCapiVersion() {
        return capiVersion;
    }

    @Override
    public String getCondition() {
        return condition;
    }

    /**
     * Copies into a new list because Java generics do not let a List<ProjectComponentTemplate>
     * stand in for a List<IProjectComponentTemplate>. Order follows the stored list, and adding to
     * or removing from the result leaves this component untouched. The stored list must be
     * non-null: a component built without calling templateContextList holds null here, and
     * iterating it throws NullPointerException.
     */
    @Override
    public List<IProjectComponentTemplate> getTemplateList() {
        List<IProjectComponentTemplate> projectComponentTemplates = new ArrayList<>();
        for (ProjectComponentTemplate projectComponentTemplate : this.templateContextList) {
            projectComponentTemplates.add(projectComponentTemplate);
        }
        return projectComponentTemplates;
    }
    
    /**
     * Private, so ProjectComponentBuilder.build is the only way to create an instance; the list
     * field receives the builder's reference unchanged.
     */
    private ProjectComponent(ProjectComponentBuilder builder){
        this.cvendor = builder.cvendor;
        this.cclass = builder.cclass;
        this.cgroup = builder.cgroup;
        this.csub = builder.csub;
        this.cvariant = builder.cvariant;
        this.cversion = builder.cversion;
        this.capiVersion = builder.capiVersion;
        this.condition = builder.condition;
        this.templateContextList = builder.templateContextList;
    }
    
    /**
     * Every attribute is optional and starts null. Each setter replaces any earlier value and
     * returns this builder so calls chain, for example new
     * ProjectComponentBuilder().cclass(a).cgroup(b).build().
     */
    public static class ProjectComponentBuilder{
        private String cvendor;
        private String cclass; 
        private String cgroup;
        private String csub;
        private String cvariant;
        private String cversion;
        private String capiVersion;
        private String condition;
        private List<ProjectComponentTemplate> templateContextList;
        
        public ProjectComponentBuilder cvendor(String cvendor){
            this.cvendor = cvendor;
            return this;
        }
        
        public ProjectComponentBuilder cclass(String cclass){
            this.cclass = cclass;
            return this;
        }
        
        public ProjectComponentBuilder cgroup(String cgroup){
            this.cgroup = cgroup;
            return this;
        }
        
        public ProjectComponentBuilder csub(String csub){
            this.csub = csub;
            return this;
        }
        
        public ProjectComponentBuilder cvariant(String cvariant){
            this.cvariant = cvariant;
            return this;
        }
        
        public ProjectComponentBuilder cversion(String cversion){
            this.cversion = cversion;
            return this;
        }
        
        public ProjectComponentBuilder capiVersion(String capiVersion){
            this.capiVersion = capiVersion;
            return this;
        }
        
        public ProjectComponentBuilder condition(String condition){
            this.condition = condition;
            return this;
        }
        
        /**
         * Stores the reference, so the built component and the caller share one list.
         */
        public ProjectComponentBuilder templateContextList(List<ProjectComponentTemplate> templateContextList){
            this.templateContextList = templateContextList;
            return this;
        }
        
        public ProjectComponent build(){
            return new ProjectComponent(this);
        }
    }

}
