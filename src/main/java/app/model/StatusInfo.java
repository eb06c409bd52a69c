package app.model;

/** The "info" part of a server answer. */
public class StatusInfo {
    public String status;
    public int count;
}
