package org.springframework.ai.mcp.server.common.autoconfigure;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;

import tools.jackson.databind.json.JsonMapper;

/**
 * Autoconfiguration of the JSON mapper of the MCP server, kept apart from the application's own.
 */
@AutoConfiguration
public class McpServerJsonMapperAutoConfiguration {

	@Bean(defaultCandidate = false)
	@ConditionalOnMissingBean(name = "mcpServerJsonMapper")
	public JsonMapper mcpServerJsonMapper() {
		return new JsonMapper();
	}

}
