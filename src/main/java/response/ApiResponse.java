package response;

/**
 * Server answer for calls whose body the app does not read (log-out, deletes).
 */
public class ApiResponse {
}
