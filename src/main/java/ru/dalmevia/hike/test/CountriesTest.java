/*
 * Each new instance runs both catalog requests synchronously while its fields are being
 * initialized.
 */
package ru.dalmevia.hike.test;

public class CountriesTest {
    String countriesResp = RequestHelper.doRequest(RequestHelper.COUNTRIES_REQUEST);
    String cytiesResp = RequestHelper.doRequest(RequestHelper.CITIES_RUSSIA_REQUEST);
}
