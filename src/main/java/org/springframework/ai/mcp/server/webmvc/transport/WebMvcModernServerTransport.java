/*
 * Adapts the servlet transport of the SDK to Spring MVC functional routing. The builder forwards
 * each setting to the builder of the servlet transport, keeping its own copy of the endpoint only
 * so the route matches the same path. build then creates the servlet transport once, and the
 * router hands each matching request to it.
 */
package org.springframework.ai.mcp.server.webmvc.transport;

import java.time.Duration;

import io.modelcontextprotocol.json.McpJsonMapper;
import io.modelcontextprotocol.modern.server.McpServer;
import io.modelcontextprotocol.modern.server.transport.HttpServletMcpTransport;
import io.modelcontextprotocol.server.McpTransportContextExtractor;
import io.modelcontextprotocol.server.transport.ServerHttpHeaderValidator;
import reactor.core.publisher.Mono;

import org.springframework.web.servlet.function.RequestPredicates;
import org.springframework.web.servlet.function.RouterFunction;
import org.springframework.web.servlet.function.RouterFunctions;
import org.springframework.web.servlet.function.ServerRequest;
import org.springframework.web.servlet.function.ServerResponse;

/**
 * Serves the modern MCP server at one endpoint of Spring MVC through the SDK's servlet transport.
 */
public final class WebMvcModernServerTransport {

	private final HttpServletMcpTransport servlet;

	private final String endpoint;

	private WebMvcModernServerTransport(HttpServletMcpTransport servlet, String endpoint) {
		this.servlet = servlet;
		this.endpoint = endpoint;
	}

	public static Builder builder(McpServer server) {
		return new Builder(HttpServletMcpTransport.builder(server));
	}

	public RouterFunction<ServerResponse> getRouterFunction() {
		return RouterFunctions.route(RequestPredicates.path(this.endpoint),
				r -> ServerResponse.ok().build((request, response) -> {
					this.servlet.service(request, response);
					return null;
				}));
	}

	public Mono<Void> closeGracefully() {
		// Nothing closes until the Mono is subscribed, and each subscription calls closeGracefully
		// again.
		return Mono.fromRunnable(this.servlet::closeGracefully);
	}

	/**
	 * Builder of the transport, handing each setting on to the servlet's builder.
	 */
	public static final class Builder {

		private final HttpServletMcpTransport.Builder servlet;

		/**
		 * Change this only through messageEndpoint, which updates the route and the servlet
		 * transport together.
		 */
		private String endpoint = "/mcp";

		private Builder(HttpServletMcpTransport.Builder servlet) {
			this.servlet = servlet;
		}

		public Builder jsonMapper(McpJsonMapper jsonMapper) {
			this.servlet.jsonMapper(jsonMapper);
			return this;
		}

		public Builder messageEndpoint(String endpoint) {
			this.endpoint = endpoint;
			this.servlet.endpoint(endpoint);
			return this;
		}

		public Builder keepAliveInterval(Duration interval) {
			this.servlet.keepAliveInterval(interval);
			return this;
		}

		public Builder maxRequestSize(int bytes) {
			this.servlet.maxRequestSize(bytes);
			return this;
		}

		public Builder httpHeaderValidator(ServerHttpHeaderValidator validator) {
			this.servlet.httpHeaderValidator(validator);
			return this;
		}

		public Builder contextExtractor(McpTransportContextExtractor<ServerRequest> extractor) {
			// The servlet transport gives the extractor a servlet request, so this reads the
			// ServerRequest that RouterFunctions stored as a request attribute; the cast yields
			// null when that attribute is absent.
			this.servlet.contextExtractor(
					r -> extractor.extract((ServerRequest) r.getAttribute(RouterFunctions.REQUEST_ATTRIBUTE)));
			return this;
		}

		public WebMvcModernServerTransport build() {
			return new WebMvcModernServerTransport(this.servlet.build(), this.endpoint);
		}

	}

}
