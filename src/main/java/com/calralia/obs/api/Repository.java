/*
 * One repository of a project's meta data, as BuildServiceClient writes and reads it: a name, the
 * paths it builds against, its architectures, and its rebuild and block modes.
 */
package com.calralia.obs.api;

import java.util.Set;

/**
 * {@link Repository} of a build-service project: the paths it builds against, its architectures
 * and its rebuild and block modes.
 */
public class Repository {

    private final String name;
    private final Set<Path> paths;
    private final Set<Architecture> architectures;
    private final BuildTrigger rebuild;
    private final BlockMode block;

    public Repository(final String name, final Set<Path> paths, final Set<Architecture> architectures, final BuildTrigger rebuild, final BlockMode block) {
        super();
        this.name = name;
        this.paths = paths;
        this.architectures = architectures;
        this.rebuild = rebuild;
        this.block = block;
    }

    public String getName() {
        return this.name;
    }

    public Set<Path> getPaths() {
        return this.paths;
    }

    public Set<Architecture> getArchitectures() {
        return this.architectures;
    }

    public BuildTrigger getRebuild() {
        return this.rebuild;
    }

    public BlockMode getBlock() {
        return this.block;
    }

    @Override
    public boolean equals(final Object other) {
        if (!(other instanceof Repository)) {
            return false;
        }
        final Repository repository = (Repository) other;
        // Every field takes part in equality, with the two modes compared as enum constants, so a
        // repository read back from the server equals one built locally only when all five match.
        return this.name.equals(repository.name) && this.paths.equals(repository.paths) && this.architectures.equals(repository.architectures)
                && this.rebuild == repository.rebuild && this.block == repository.block;
    }

    @Override
    public int hashCode() {
        // Only name, paths and architectures are hashed. Equal repositories still hash alike
        // because those three are part of equals; repositories that differ only in their modes
        // simply share a hash.
        return this.name.hashCode() ^ this.paths.hashCode() ^ this.architectures.hashCode();
    }

    @Override
    public String toString() {
        return this.name + " paths=" + this.paths + " archs=" + this.architectures + " rebuild=" + this.rebuild + " block=" + this.block;
    }
}
