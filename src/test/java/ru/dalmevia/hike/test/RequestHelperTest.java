/*
 * Sends the countries request through RequestHelper and expects three parsed countries. It then
 * checks that constructing CountriesTest alone fills both its countries and cities responses with
 * country 563b4171d0826dc00eb28bc0.
 */
package ru.dalmevia.hike.test;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.dalmevia.hike.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RequestHelperTest {

	@Test
	public void theHelperGetsAndParsesTheCountriesAndCountriesTestRunsBothRequests() throws Exception {
		AppHost.start();
		assertEquals(3, RequestHelper.getCountries(RequestHelper.doRequest(RequestHelper.COUNTRIES_REQUEST), false).size());
		CountriesTest requests = new CountriesTest();
		assertTrue(requests.countriesResp.contains("563b4171d0826dc00eb28bc0"));
		// The response itself is the failure message, so a mismatch shows what the server sent.
		assertTrue(requests.cytiesResp, requests.cytiesResp.contains("\"countryId\": \"563b4171d0826dc00eb28bc0\""));
	}
}
