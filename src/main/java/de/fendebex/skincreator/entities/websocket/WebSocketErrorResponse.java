/*
 * Gson-mapped error payload with a status code, a list of error strings and a message.
 */
package de.fendebex.skincreator.entities.websocket;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class WebSocketErrorResponse {

    /**
     * Reading JSON accepts both the status_code and statusCode keys.
     */
    @SerializedName(value = "status_code", alternate = "statusCode")
    private int statusCode;
    private List<String> errors;
    private String message;
}
