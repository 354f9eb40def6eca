/*
 * Starts the example application with MockMvc and a 1KB request limit, then posts a
 * server/discover call to /mcp with the MCP method and protocol-version headers. One test checks
 * the size limit. The other stops the lifecycle bean of the transport and expects a 503;
 * DirtiesContext throws away that stopped context so no later test reuses it.
 */
package org.springframework.ai.mcp.server.webmvc;

import org.junit.jupiter.api.Test;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.webmvc.test.autoconfigure.AutoConfigureMockMvc;
import org.springframework.context.SmartLifecycle;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.web.servlet.assertj.MockMvcTester;
import org.springframework.test.web.servlet.assertj.MvcTestResult;

import static org.assertj.core.api.Assertions.assertThat;

@SpringBootTest(properties = "spring.ai.mcp.server.modern.max-request-size=1KB")
@AutoConfigureMockMvc
class ExampleApplicationTests {

	static final String DISCOVER = """
			{"jsonrpc":"2.0","id":1,"method":"server/discover","params":{"_meta":{"io.modelcontextprotocol/protocolVersion":"2026-07-28","io.modelcontextprotocol/clientCapabilities":{}}}}""";

	@Autowired
	MockMvcTester mvc;

	@Autowired
	SmartLifecycle webMvcModernServerTransportLifecycle;

	MvcTestResult post(String body) {
		return this.mvc.post()
			.uri("/mcp")
			.contentType("application/json")
			.header("Mcp-Method", "server/discover")
			.header("MCP-Protocol-Version", "2026-07-28")
			.content(body)
			.exchange();
	}

	@Test
	void servesDiscoverWithinTheSizeLimit() {
		assertThat(post(DISCOVER)).hasStatusOk().bodyText().contains("\"mcp-server\"");
		// DISCOVER alone fits within 1KB, but 1024 leading spaces push the body past 1024 bytes,
		// so the same request gets 413.
		assertThat(post(" ".repeat(1024) + DISCOVER)).hasStatus(413);
	}

	@Test
	@DirtiesContext
	void answers503AfterStop() {
		this.webMvcModernServerTransportLifecycle.stop();
		assertThat(post(DISCOVER)).hasStatus(503);
	}

}
