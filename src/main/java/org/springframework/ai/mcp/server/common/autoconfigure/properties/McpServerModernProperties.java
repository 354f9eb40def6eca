/*
 * Binds the endpoint path, keep-alive interval and maximum request size of the modern transport,
 * using /mcp, 30 seconds and 16MB when a value is unset.
 */
package org.springframework.ai.mcp.server.common.autoconfigure.properties;

import java.time.Duration;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.bind.DefaultValue;
import org.springframework.util.unit.DataSize;

/**
 * Properties of the modern MCP server's transport.
 */
@ConfigurationProperties("spring.ai.mcp.server.modern")
public record McpServerModernProperties(@DefaultValue("/mcp") String mcpEndpoint,
		@DefaultValue("30s") Duration keepAliveInterval, @DefaultValue("16MB") DataSize maxRequestSize) {

	public String getMcpEndpoint() {
		return this.mcpEndpoint;
	}

	public Duration effectiveKeepAliveInterval() {
		// A zero interval such as 0s becomes null rather than Duration.ZERO; any other value,
		// including the 30s default, is returned unchanged.
		return this.keepAliveInterval.isZero() ? null : this.keepAliveInterval;
	}

	public DataSize getMaxRequestSize() {
		return this.maxRequestSize;
	}

}
