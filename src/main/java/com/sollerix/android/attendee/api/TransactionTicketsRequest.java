/*
 * Fetches the tickets of one transaction and turns each ticket sale in the reply into a Ticket.
 * The path carries the transaction id and the body is an empty JSON object.
 * TransactionTicketsResponse reads the currency and creation time from the shared value object and
 * copies them onto every ticket, while attendee details come from each sale's attendee object and
 * the title and price from its ticket object. Sales whose status is ApprovalDeclined are left out
 * of the list.
 */
package com.sollerix.android.attendee.api;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

import com.sollerix.android.attendee.models.Ticket;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionTicketsRequest extends ParamsRequest {

	@Override
	protected HttpEntity buildEntity() {
		return createEntity();
	}
    
	public TransactionTicketsRequest(long transactionId) {
		super("/v1/transaction/" + transactionId + "/tickets");
	}

	protected ByteArrayEntity createEntity() {
		JSONObject obj = new JSONObject();
		ByteArrayEntity requestEntity = null;
		try {

			requestEntity = new ByteArrayEntity(obj.toString()
					.getBytes("UTF-8"));

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return requestEntity;
	}

	@Override
	protected ApiResult parseResponse(JSONObject response) throws JSONException {
		return new TransactionTicketsResponse(response);
	}

	@Override
	protected int getMethodCode() {
		return 1;
	}

	public class TransactionTicketsResponse extends ApiResult {
		/**
		 * Filled in reply order without declined sales; it stays empty when ticketSales has no
		 * elements.
		 */
		public List<Ticket> tickets = new ArrayList<Ticket>();
		public TransactionTicketsResponse(JSONObject response)
				throws JSONException {
			super(response);

			JSONObject jsonValue = response.optJSONObject("value");

			JSONObject currency = jsonValue.optJSONObject("currency");
			// Stays "" when the value object has no currency; optString also gives "" when code is
			// absent.
			String currencyCode = "";
			if (currency != null) {
				currencyCode = currency.optString("code");
			}
			JSONArray ticketSales = jsonValue.optJSONArray("ticketSales");

			for (int i = 0; i < ticketSales.length(); i++) {
				// getJSONObject throws JSONException if an element is not an object, ending the
				// whole parse.
				JSONObject jsonTicketSale = ticketSales.getJSONObject(i);


                // skip ticket sales whose approval was declined
                if(jsonTicketSale.optString("status").equals("ApprovalDeclined")){
                   continue;
                }

				Ticket ticket = new Ticket();
				// The ticket is added before its fields are set; the list holds the same
				// reference, so the assignments below still show in it.
				tickets.add(ticket);

				JSONObject jsonTicket = jsonTicketSale.optJSONObject("attendee");
				ticket.userFirstName = jsonTicket.optString("givenName");
				ticket.userLastName = jsonTicket.optString("familyName");
				ticket.userCompanyName = jsonTicket.optString("companyName");
				ticket.userPosition = jsonTicket.optString("positionTitle");
				ticket.qrCode = jsonTicket.optString("barcode");

				// paidStatus, checkedIn and checkedinDateTime come from the attendee object, not
				// the sale; a missing checkedinDateTime reads as 0.
				ticket.paidStatus = jsonTicket.optString("paidStatus");
				ticket.hasCheckedIn = jsonTicket.optBoolean("checkedIn");
				ticket.checkedinDateTime = jsonTicket
						.optLong("checkedinDateTime");

				JSONObject jsonPhone = jsonTicket.optJSONObject("phoneNumber");
				// Phone and email are nested objects holding a value key; when the object itself
				// is missing the field is set to "".
				if (jsonPhone != null) {
					ticket.userPhone = jsonPhone.optString("value");
				} else {
					ticket.userPhone = "";
				}

				JSONObject jsonEmail = jsonTicket
						.optJSONObject("emailAddress");
				if (jsonEmail != null) {
					ticket.userEmail = jsonEmail.optString("value");
				} else {
					ticket.userEmail = "";
				}

				JSONObject jsonTicketInfo = jsonTicketSale.optJSONObject("ticket");
				ticket.ticketTitle = jsonTicketInfo.optString("title");
				// Only the first entry of ticketPrices is used, so prices
				// [{"value":25.0},{"value":30.0}] give 25.0. If there is no first object the price
				// is 0, and if that entry lacks value, optDouble yields NaN.
				if (jsonTicketInfo.has("ticketPrices")
						&& jsonTicketInfo.optJSONArray("ticketPrices").optJSONObject(0) != null) {
					ticket.ticketPrice = jsonTicketInfo
							.optJSONArray("ticketPrices").optJSONObject(0)
							.optDouble("value");
				} else {
					ticket.ticketPrice = 0;
				}

				// Every ticket gets the same currency code, read once before the loop.
				ticket.ticketCurrency = currencyCode;
				ticket.isMemberOnly = jsonTicketSale
						.optBoolean("memberOnly");
				ticket.ticketRegistrationExpirationDateTime = jsonTicketSale
						.optLong("ticketRegistrationExpirationDateTime");
				ticket.paymentWay = jsonTicketSale.optString("paymentWay");
				ticket.status = jsonTicketSale.optString("status");
				// orderId takes the sale's transactionId as a string, while orderDate uses getLong
				// on the shared value object, so a missing createdOn throws and stops parsing of
				// all tickets.
				ticket.orderId = jsonTicketSale.optString("transactionId");
				ticket.orderDate = jsonValue.getLong("createdOn");
				
			}
		}
	}

}
