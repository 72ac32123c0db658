/*
 * Checks how SedeObject turns a sede JSON string into typed fields and an organisation chart, and
 * how SimpleSedeObject reads its type and sorts. Each test builds objects from inline JSON and
 * asserts only on getters, with no database or network, under the Robolectric runner.
 */
package it.avis.dbase.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baasbox.android.json.JsonObject;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SedeObjectTest {
	/**
	 * Builds one "ruolo" entry by plain concatenation with no escaping, so the arguments must not
	 * contain quotes or backslashes.
	 */
	private static String member(String nome, String carica, String code) {
		return "{\"nome\":\"" + nome + "\",\"carica\":\"" + carica + "\",\"carica_code\":\"" + code + "\"}";
	}

	/** Sede document: numbers as type, "www" sites prefixed with http://, missing or "null" fields empty, remoteID kept. */
	@Test
	public void parsesDocument() throws Exception {
		// "mail" is JSON null and "fax" is the text "null"; both must read back as "", as must
		// "telefono", which is absent altogether.
		SedeObject s = new SedeObject("{\"sedeID\":\"7\",\"descrizione\":\"Gruppo\",\"tipo\":3,\"website\":\"www.g.example\","
				+ "\"mail\":null,\"fax\":\"null\",\"lat\":\"43.5\",\"long\":\"11.25\",\"remoteID\":\"toscana_8\"}");
		assertEquals(3, s.getTipo());
		assertEquals("http://www.g.example", s.getWebsite());
		assertEquals("", s.getMail());
		assertEquals("", s.getFax());
		assertEquals("", s.getTelefono());
		assertEquals(43.5, s.getLat(), 0);
		assertEquals("toscana_8", s.getRemoteID());
		assertEquals("https://s.example", new SedeObject("{\"website\":\"https://s.example\"}").getWebsite());
		assertEquals("Sede", new SedeObject("{\"descrizione\":\"Sede\"}").getDescrizione());
		assertTrue(new SedeObject("{\"descrizione\":\"Sede\"}").getRolesList().isEmpty());
	}

	/** Board: role codes of every level sorted into offices, other codes to the council; roles ordered Presidente, Vicepresidente, others, Consigliere. */
	@Test
	public void boardRolesAndPriority() throws Exception {
		// Six members, two titled Consigliere: "a" with a regional code and "f" with the unknown
		// code "X", which must still land in the council.
		SedeObject s = new SedeObject("{\"sedeID\":\"1\",\"organigramma\":{\"ruolo\":[" + member("a", "Consigliere", "CONS_REG") + ","
				+ member("b", "Segretario", "SEGR_LOC") + "," + member("c", "Vicepresidente", "VIC_PRES_PRO") + ","
				+ member("d", "Presidente", "PRES_PRO") + "," + member("e", "Tesoriere", "TES_REG") + ","
				+ member("f", "Consigliere", "X") + "]}}");
		List<String> roles = s.getRolesList();
		// The two heads come first; Segretario and Tesoriere fall between them and Consigliere,
		// which must sit at index 4.
		assertEquals(Arrays.asList("Presidente", "Vicepresidente"), roles.subList(0, 2));
		assertEquals("Consigliere", roles.get(4));
		assertEquals("d", s.getOrgPresidente().get(0).getName());
		assertEquals("c", s.getOrgVicePresidente().get(0).getName());
		assertEquals("b", s.getOrgSegretario().get(0).getName());
		assertEquals("e", s.getOrgTesoriere().get(0).getName());
		assertEquals(2, s.getOrgConsiglio().size());
		assertEquals(2, s.getOrganizarionsMap().get("Consigliere").size());
		// The member JSON has no mail, so the getter must give "" rather than null.
		assertEquals("", s.getOrgPresidente().get(0).getMail());
	}

	/** Sedi list entries: "tipo" number, else "profondita" text, unreadable type local (1); sorted by description. */
	@Test
	public void simpleSedeTypeAndOrder() throws Exception {
		// A numeric "tipo" is used as is; without it the "profondita" text "6" is parsed; an
		// unreadable "tipo" such as "x" falls back to 1.
		assertEquals(3, new SimpleSedeObject(JsonObject.decode("{\"sedeID\":\"1\",\"descrizione\":\"b\",\"tipo\":3}")).getTipo());
		assertEquals(6, new SimpleSedeObject(JsonObject.decode("{\"descrizione\":\"c\",\"profondita\":\"6\"}")).getTipo());
		assertEquals(1, new SimpleSedeObject(JsonObject.decode("{\"descrizione\":\"a\",\"tipo\":\"x\"}")).getTipo());
		List<SimpleSedeObject> list = new ArrayList<>();
		for (String d : new String[] { "Sede B", "Gruppo", "Sede A" })
			list.add(new SimpleSedeObject(JsonObject.decode("{\"descrizione\":\"" + d + "\",\"tipo\":1}")));
		// Sorting compares descriptions, so "Gruppo" < "Sede A" < "Sede B" whatever the insertion
		// order.
		Collections.sort(list);
		assertEquals("Gruppo", list.get(0).getDescrizione());
		assertEquals("Sede B", list.get(2).getDescrizione());
	}
}
