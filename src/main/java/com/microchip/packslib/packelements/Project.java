/*
 * Immutable project description exposed as IProject, holding a project name, a processor name and
 * the list of components. It is created either empty through the public constructor or filled in
 * through ProjectBuilder.
 */
package com.microchip.packslib.packelements;

import com.microchip.packslib.IProject;
import com.microchip.packslib.IProjectComponent;

import java.util.ArrayList;
import java.util.List;

public class Project implements IProject {

    private final String projectName;
    private final String processorName;
    private final List<ProjectComponent> projectComponentList;

    /**
     * Leaves both names null and starts an empty list, so getProjectComponentList returns an empty
     * list for this form.
     */
    public Project(){
        this.projectName = null;
        this.processorName = null;
        this.projectComponentList = new ArrayList<>();
    }
    
    @Override
    public String getProjectName() {
        return projectName;
    }
    
    @Override
    public String getProcessorName() {
        return processorName;
    }
    
    /**
     * Builds a fresh list on every call because a List<ProjectComponent> cannot be returned as a
     * List<IProjectComponent>; changes to the returned list do not reach this project. The stored
     * list must be non-null, which the builder form only guarantees if projectComponentList was
     * called.
     */
    @Override
    public List<IProjectComponent> getProjectComponentList() {
        List<IProjectComponent> projectComponents = new ArrayList<>();
        for (ProjectComponent projectComponent : this.projectComponentList) {
            projectComponents.add(projectComponent);
        }
        return projectComponents;
    }

    private Project(ProjectBuilder builder){
        this.projectName = builder.projectName;
        this.processorName = builder.processorName;
        // Keeps the caller's list reference, so later changes the caller makes to that list show
        // up in this project.
        this.projectComponentList = builder.projectComponentList;
    }
    
    public static class ProjectBuilder{
        private String projectName;
        private String processorName;
        private List<ProjectComponent> projectComponentList;
        
        public ProjectBuilder projectName(String projectName){
            this.projectName = projectName;
            return this;
        }
        
        public ProjectBuilder processorName(String processorName){
            this.processorName = processorName;
            return this;
        }
        
        public ProjectBuilder projectComponentList(List<ProjectComponent> projectComponentList){
            this.projectComponentList = projectComponentList;
            return this;
        }
        
        public Project build(){
            return new Project(this);
        }
    }
}
