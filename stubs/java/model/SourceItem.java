// Stand-in for a library item type (renamed model.SourceItem): only the members this project calls.
package model;

public class SourceItem {
}
