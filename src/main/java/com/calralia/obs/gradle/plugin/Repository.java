/*
 * Build-script model of one repository: its name, architectures, block mode, rebuild trigger and
 * dependency paths. convert turns it into the API Repository. Without further configuration it
 * builds for x86_64 only and uses the DEFAULT block and rebuild modes.
 */
package com.calralia.obs.gradle.plugin;

import com.calralia.obs.api.Architecture;
import com.calralia.obs.api.BlockMode;
import com.calralia.obs.api.BuildServiceException;
import com.calralia.obs.api.BuildTrigger;
import com.calralia.obs.api.ProjectReference;
import com.calralia.obs.api.RepositoryReference;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.gradle.api.GradleException;
import org.gradle.api.Named;

/**
 * {@link Repository}
 */
public class Repository implements Named {

    private String name;
    /**
     * arch() adds to this preset, so x86_64 always stays; for example, arch(i586) gives {x86_64,
     * i586}.
     */
    private Set<Architecture> archs = new HashSet<Architecture>(Arrays.asList(Architecture.x86_64));
    private BlockMode block = BlockMode.DEFAULT;
    private BuildTrigger rebuild = BuildTrigger.DEFAULT;
    private Set<Path> depends = new HashSet<Path>();

    public Repository(String name) {
        super();
        this.name = name;
    }

    @Override
    public String getName() {
        return this.name;
    }

    public void arch(Architecture arch) {
        this.archs.add(arch);
    }

    public BlockMode getBlock() {
        return block;
    }

    public void setBlock(BlockMode block) {
        this.block = block;
    }

    public BuildTrigger getRebuild() {
        return rebuild;
    }

    public void setRebuild(BuildTrigger rebuild) {
        this.rebuild = rebuild;
    }

    /**
     * Expects a map with exactly the keys "project" and "repository", as in depends project: 'p',
     * repository: 'r'.
     */
    public void depends(final Map<String, String> params) {
        ProjectReference project = null;
        RepositoryReference repository = null;
        for (final Map.Entry<String, String> entry : params.entrySet()) {
            if ("project".equals(entry.getKey()) && null == project) {
                project = new ProjectReference(entry.getValue());
            } else if ("repository".equals(entry.getKey())) {
                repository = new RepositoryReference(entry.getValue());
            } else {
                // Any other key aborts, naming the key and the whole map.
                throw new GradleException("Could not set unknown property '" + entry.getKey() + "' for Path" + params.toString() + " of type " + Path.class.getName());
            }
        }
        // Both keys are required; a map with only one of them fails here.
        if (null == project || null == repository) {
            throw new GradleException("Could not create an instance of type " + Path.class.getName() + ".");
        }
        depends.add(new Path(project, repository));
    }

    public com.calralia.obs.api.Repository convert() throws BuildServiceException {
        Set<com.calralia.obs.api.Path> convertedPath = new HashSet<com.calralia.obs.api.Path>();
        for (Path path : this.depends) {
            // Each dependency path is converted on its own, and a conversion failure stops the
            // whole repository conversion.
            convertedPath.add(path.convert());
        }
        return new com.calralia.obs.api.Repository(this.name, convertedPath, this.archs, this.rebuild, this.block);
    }

}
