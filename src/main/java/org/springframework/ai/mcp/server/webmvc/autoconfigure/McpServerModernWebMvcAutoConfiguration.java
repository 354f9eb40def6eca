/*
 * Wires the modern MCP server onto Spring MVC when an McpServer bean exists, stdio is disabled and
 * the modern server is enabled. It builds a WebMvcModernServerTransport from the server, the
 * qualified JSON mapper and the modern properties, then applies optional beans and customizers.
 * The transport's RouterFunction is exposed as a bean so MVC serves the MCP endpoint. A
 * SmartLifecycle bean closes the transport when the context stops.
 */
package org.springframework.ai.mcp.server.webmvc.autoconfigure;

import io.modelcontextprotocol.json.jackson3.JacksonMcpJsonMapper;
import io.modelcontextprotocol.modern.server.McpServer;
import io.modelcontextprotocol.server.McpTransportContextExtractor;
import io.modelcontextprotocol.server.transport.ServerHttpHeaderValidator;

import org.springframework.ai.mcp.customizer.McpServerCustomizer;
import org.springframework.ai.mcp.server.common.autoconfigure.McpServerJsonMapperAutoConfiguration;
import org.springframework.ai.mcp.server.common.autoconfigure.McpServerModernAutoConfiguration;
import org.springframework.ai.mcp.server.common.autoconfigure.McpServerStdioDisabledCondition;
import org.springframework.ai.mcp.server.common.autoconfigure.properties.McpServerModernProperties;
import org.springframework.ai.mcp.server.webmvc.transport.WebMvcModernServerTransport;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.SmartLifecycle;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.web.servlet.function.RouterFunction;
import org.springframework.web.servlet.function.ServerRequest;
import org.springframework.web.servlet.function.ServerResponse;

import tools.jackson.databind.json.JsonMapper;

/**
 * Autoconfiguration for the modern MCP server transport exposed over Spring MVC
 * {@code RouterFunction}.
 */
@AutoConfiguration(after = { McpServerModernAutoConfiguration.class, McpServerJsonMapperAutoConfiguration.class })
@ConditionalOnClass({ McpServer.class, WebMvcModernServerTransport.class })
@ConditionalOnBean(McpServer.class)
@EnableConfigurationProperties(McpServerModernProperties.class)
@Conditional({ McpServerStdioDisabledCondition.class,
		McpServerModernAutoConfiguration.EnabledModernServerCondition.class })
public class McpServerModernWebMvcAutoConfiguration {

	// Backs off when the application defines its own transport. Settings are applied in a fixed
	// order: properties, then the optional validator and extractor, then customizers, so a
	// customizer can override any earlier value.
	@Bean
	@ConditionalOnMissingBean
	public WebMvcModernServerTransport webMvcModernServerTransport(McpServer mcpServer,
			@Qualifier("mcpServerJsonMapper") JsonMapper jsonMapper, McpServerModernProperties modernProperties,
			ObjectProvider<ServerHttpHeaderValidator> headerValidator,
			ObjectProvider<McpTransportContextExtractor<ServerRequest>> contextExtractor,
			ObjectProvider<McpServerCustomizer<WebMvcModernServerTransport.Builder>> customizers) {
		// The configured request size is a long byte count, so it is clamped before the int cast;
		// for example 3 GB (3221225472 bytes) becomes 2147483647 instead of wrapping to a negative
		// number.
		WebMvcModernServerTransport.Builder builder = WebMvcModernServerTransport.builder(mcpServer)
			.jsonMapper(new JacksonMcpJsonMapper(jsonMapper))
			.messageEndpoint(modernProperties.getMcpEndpoint())
			.keepAliveInterval(modernProperties.effectiveKeepAliveInterval())
			.maxRequestSize((int) Math.min(Integer.MAX_VALUE, modernProperties.getMaxRequestSize().toBytes()));
		// When no such bean is present the setter is skipped and the builder keeps whatever it
		// already holds.
		headerValidator.ifAvailable(builder::httpHeaderValidator);
		contextExtractor.ifAvailable(builder::contextExtractor);
		// orderedStream honours the customizers' ordering, and all of them run before build().
		customizers.orderedStream().forEach(c -> c.customize(builder));
		return builder.build();
	}

	// The condition checks the bean name, so a user bean named webMvcModernServerRouterFunction
	// replaces this route.
	@Bean
	@ConditionalOnMissingBean(name = "webMvcModernServerRouterFunction")
	public RouterFunction<ServerResponse> webMvcModernServerRouterFunction(
			WebMvcModernServerTransport webMvcModernServerTransport) {
		return webMvcModernServerTransport.getRouterFunction();
	}

	@Bean
	public SmartLifecycle webMvcModernServerTransportLifecycle(WebMvcModernServerTransport webMvcModernServerTransport) {
		return new ModernTransportLifecycle(webMvcModernServerTransport);
	}

	static final class ModernTransportLifecycle implements SmartLifecycle {

		private final WebMvcModernServerTransport transport;

		/**
		 * Volatile because the container may call start, stop and isRunning from different
		 * threads.
		 */
		private volatile boolean running;

		ModernTransportLifecycle(WebMvcModernServerTransport transport) {
			this.transport = transport;
		}

		@Override
		public void start() {
			// Starting does nothing to the transport; it only marks the bean running so that stop
			// will close it.
			this.running = true;
		}

		@Override
		public void stop() {
			// The flag is cleared before closing, so a repeated stop does not close the transport
			// a second time.
			if (this.running) {
				this.running = false;
				// Blocks until the graceful close completes, so context shutdown waits for it.
				this.transport.closeGracefully().block();
			}
		}

		@Override
		public boolean isRunning() {
			return this.running;
		}

	}

}
