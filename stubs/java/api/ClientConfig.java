// Stand-in for Play services' client options (renamed api.ClientConfig).
package api;

public class ClientConfig {
}
