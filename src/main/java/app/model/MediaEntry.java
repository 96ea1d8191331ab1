package app.model;

/**
 * One row of the Media table. The job id and id are fixed at construction. Only comment and file
 * path can change, and both start as empty strings.
 */
public class MediaEntry {
    private String comment;
    private String filePath;
    private String jobId;
    private String id;

    public MediaEntry(String entryJobId, String entryId) {
        this.jobId = entryJobId;
        this.id = entryId;
        this.comment = "";
        this.filePath = "";
    }

    public String getComment() {
        return comment;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getId() {
        return id;
    }

    public String getJobId() {
        return jobId;
    }

    public void setComment(String newComment) {
        comment = newComment;
    }

    public void setFilePath(String newFilePath) {
        filePath = newFilePath;
    }
}
