// Stand-in for a library styled-attributes fetch (renamed resources.StyledAttributes): only the members this project calls.
package resources;

public class StyledAttributes {
}
