/*
 * Immutable wrapper around one select string, exposed as IProjectComponentTemplate and created
 * only through ProjectComponentTemplateBuilder; an unset select reads back as null.
 */
package com.microchip.packslib.packelements;

import com.microchip.packslib.IProjectComponentTemplate;

public class ProjectComponentTemplate implements IProjectComponentTemplate {

    private final String select;
    
    @Override
    public String getSelect() {
        return select;
    }

    private ProjectComponentTemplate (ProjectComponentTemplateBuilder builder){
        this.select = builder.select;
    }
    
    public static class ProjectComponentTemplateBuilder{
        private String select;
        
        public ProjectComponentTemplateBuilder select(String select){
            this.select = select;
            return this;
        }
        
        /**
         * Each call returns a new template carrying the builder's current select value.
         */
        public ProjectComponentTemplate build(){
            return new ProjectComponentTemplate(this);
        }
    }
}
