/*
 * Plain bean of three strings whose getters and setters store values as given; all three start
 * null. content holds the receipt as text, unlike DocumentsApi.DocumentDto, which carries bytes.
 */
package receipts;

/**
 * A receipt of a subscription period, as the back end builds it: a file name, its type and its
 * text.
 */
public class DownloadReceipt {
    private String fileName;
    private String mimeType;
    private String content;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
