/*
 * Immutable description of one resource file, exposed as IResourceFile. ResourceFileBuilder takes
 * the name, category and absolute path in its constructor, so these three are fixed when building
 * starts. File attribute, condition, select, src and version are optional chained setters that
 * stay null if never called. build hands the builder to the private constructor, which copies
 * every value across.
 */
package com.microchip.packslib.packelements;

import com.microchip.packslib.IResourceFile;

import java.nio.file.Path;

public class ResourceFile implements IResourceFile {

    private final String name;
    private final String category;
    private final String fileAttribute;
    private final String condition;
    private final String select;
    private final String src;
    private final String version;
    /**
     * A java.nio Path, carried through as given; nothing here resolves or checks it.
     */
    private final Path absolutePath;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getCategory() {
        return category;
    }

    @Override
    public String getFileAttribute(){
        return fileAttribute;
    }

    @Override
    public String getCondition(){
        return condition;
    }

    @Override
    public String getSelect(){
        return select;
    }

    @Override
    public String getSrc(){
        return src;
    }

    @Override
    public String getVersion(){
        return version;
    }

    @Override
    public Path getAbsolutePath() {
        return absolutePath;
    }
    
    private ResourceFile(ResourceFileBuilder builder){
        this.name = builder.name;
        this.category = builder.category; 
        this.absolutePath = builder.absolutePath;
        this.fileAttribute = builder.fileAttribute;
        this.condition = builder.condition;
        this.select = builder.select;
        this.src = builder.src;
        this.version = builder.version;
    }
    
    public static class ResourceFileBuilder{
        /**
         * Final in the builder, so the three constructor arguments cannot be replaced afterwards;
         * they are not checked for null.
         */
        private final String name;
        private final String category; 
        private final Path absolutePath;
        
        /**
         * Optional; a later call to the same setter overwrites the earlier value.
         */
        private String fileAttribute;
        private String condition;
        private String select;
        private String src;
        private String version;
        
        public ResourceFileBuilder(String name, String category, Path absolutePath){
            this.name = name;
            this.category = category;
            this.absolutePath = absolutePath;
        }
        
        public ResourceFileBuilder fileAttribute(String fileAttribute){
            this.fileAttribute = fileAttribute;
            return this;
        }
        
        public ResourceFileBuilder condition(String condition){
            this.condition = condition;
            return this;
        }
        
        public ResourceFileBuilder select(String select){
            this.select = select;
            return this;
        }
        
        public ResourceFileBuilder src(String src){
            this.src = src;
            return this;
        }
        
        public ResourceFileBuilder version(String version){
            this.version = version;
            return this;
        }
        
        /**
         * Can be called repeatedly, each time producing a separate ResourceFile with the builder's
         * current values.
         */
        public ResourceFile build(){
            return new ResourceFile(this);
        }
    }
}
