package app.model;

import java.util.HashMap;
import java.util.List;

/** The "dataset" part of a server answer: its rows and its paging. */
public class DatasetResult {
    public List<HashMap<String, Object>> data;
    public Page page;

    public static class Page {
    }
}
