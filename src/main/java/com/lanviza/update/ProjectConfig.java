/*
 * Immutable holder for the server URL and the project, build and tester ids; it has no setters, so
 * every value is fixed at construction.
 */
package com.lanviza.update;

/**
 * Server and ids of the project this build belongs to
 */
public class ProjectConfig {

    private final String serverUrl;

    private final long projectId;

    private final long buildId;

    private final long testerId;

    /**
     * No value is checked; a null URL or any id is stored as given.
     */
    public ProjectConfig(String serverUrl, long projectId, long buildId, long testerId) {
        this.serverUrl = serverUrl;
        this.projectId = projectId;
        this.buildId = buildId;
        this.testerId = testerId;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public long getProjectId() {
        return projectId;
    }

    public long getBuildId() {
        return buildId;
    }

    public long getTesterId() {
        return testerId;
    }
}
