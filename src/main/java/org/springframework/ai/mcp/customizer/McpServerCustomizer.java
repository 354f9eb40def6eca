package org.springframework.ai.mcp.customizer;

/**
 * Customizes a builder of the MCP server.
 */
@FunctionalInterface
public interface McpServerCustomizer<T> {

	void customize(T builder);

}
