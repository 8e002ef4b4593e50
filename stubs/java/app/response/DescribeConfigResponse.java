// Stand-in for a camera2 capture result (renamed app.response.DescribeConfigResponse): only the members this project calls.
package app.response;

public class DescribeConfigResponse {
}
